/*
 * Holds the server host names and endpoint URLs used by the client, all in static fields. Each
 * host starts from a Settings value, with a built-in default passed as the fallback. When the
 * class loads, each URL is built from its host, port 80 and a fixed path. The setters replace a
 * host, restoring the default on null or empty input, and rebuild only the URLs derived from it,
 * so the getters return the new URLs afterwards. Three getters are instance methods, for the
 * speech server's recognition, cancel and stats URLs.
 */
package com.belviren.client.recognizer;

import com.belviren.client.http.URL;
import com.belviren.client.settings.Settings;

public class SRServerDetails
{
	public static final String DEFAULT_EVENTLOG_SERVER_HOST	= "eventlog.speech.example";

	public static final String DEFAULT_LOCALSEARCH_SERVER_HOST	= "localsearch.speech.example";
	
	public static final String DEFAULT_SUGGEST_SERVER_HOST = "suggest.speech.example";

	public static final String DEFAULT_TTS_SERVER_HOST = "tts.speech.example";
	
	public static final String DEFAULT_LMTT_SERVER_HOST = "lmtt.speech.example";
	
	public static final String DEFAULT_ASR_SERVER_HOST = "androidasr.speech.example";
	
	public static final String DEFAULT_UTTSCOOP_ASR_SERVER_HOST = "demo.speech.example";
	
	public static final String DEFAULT_RAWUTT_SERVER_HOST = "qatestvvs.speech.example";

	public static final String DEFAULT_UTTSCOOP_LMDC_SERVER_HOST = "lmdcapps.speech.example";
	
	public static final String DEFAULT_UTTSCOOP_LIST_SERVER_HOST = "downloads.speech.example";

	
	/**
	 * Every URL here uses this port, and no setter changes it.
	 */
	private static final int DEFAULT_PORT = 80;
	
	/**
	 * Paths appended to a host. The first six go with the main speech host; the rest go with their
	 * own hosts.
	 */
	private static final String PATH_SR = "/voicepad/sr";

	private static final String PATH_ACTIVITY_LOG = "/voicepad/activitylog";

	private static final String PATH_CANCEL = "/voicepad/srcancel";

	private static final String PATH_STATS = "/voicepad/stats";

	private static final String PATH_HELLO = "/voicepad/hello";

	private static final String PATH_TAF = "/voicepad/tellafriend";

	private static final String PATH_LMTT = "/voicepad/lmtt";
	
	private static final String PATH_SUGGEST = "/voicepad/suggest";

	private static final String PATH_LOCALSEARCH = "/localsearch/localsearch";

	private static final String PATH_ANSWERS = "/localsearch/content";

	private static final String PATH_EVENT_LOG = "/eventlog/log";
	
	private static final String PATH_TTS = "/tts/tts2";
	
	private static final String PATH_RAWUTT = "/audiologger/log";
	
	private static final String PATH_UTTSCOOP_LMDC = "/lmdc/go"; 

	private static final String PATH_UTTSCOOP_LISTS = "/lmdc/lists"; 

	/**
	 * Host names are read from Settings once at class load, each with its matching default passed
	 * as the fallback.
	 */
	private static String s_Server = Settings.getString("SERVER_NAME", DEFAULT_ASR_SERVER_HOST);
	
	private static String s_SuggestServer = Settings.getString("SUGGEST_HOST_NAME", DEFAULT_SUGGEST_SERVER_HOST);
	
	private static String s_LocalSearchServer = Settings.getString("LOCALSEARCH_HOST_NAME", DEFAULT_LOCALSEARCH_SERVER_HOST);
	
	private static String s_EventLogServer = Settings.getString("EVENTLOG_HOST_NAME", DEFAULT_EVENTLOG_SERVER_HOST);
	
	private static String s_TTSServer = Settings.getString("TTS_HOST_NAME", DEFAULT_TTS_SERVER_HOST);
	
	/**
	 * The LMDC and list hosts have no setter here, so they keep their load-time values.
	 */
	private static String s_UttscoopLMDCServer = Settings.getString("UTTSCOOP_LMDC_HOST_NAME", DEFAULT_UTTSCOOP_LMDC_SERVER_HOST);

	private static String s_UttscoopListServer = Settings.getString("UTTSCOOP_LIST_HOST_NAME", DEFAULT_UTTSCOOP_LIST_SERVER_HOST);

	private static String s_rawUttHost = Settings.getString("RAWUTT_HOST_NAME", DEFAULT_RAWUTT_SERVER_HOST);
	
	private static String s_LMTTServer = Settings.getString("LMTT_HOST_NAME", DEFAULT_LMTT_SERVER_HOST);

	/**
	 * These URLs are derived from the hosts above at load time. They are not final because the
	 * setters rebuild them.
	 */
	private static URL s_srURL	= new URL(s_Server, DEFAULT_PORT, PATH_SR);

	private static URL s_cancelURL	= new URL(s_Server, DEFAULT_PORT, PATH_CANCEL);

	private static URL s_statsURL	= new URL(s_Server, DEFAULT_PORT, PATH_STATS);

	private static URL s_userLoggingURL	= new URL(s_Server, DEFAULT_PORT, PATH_ACTIVITY_LOG);

	private static URL s_helloURL	= new URL(s_Server, DEFAULT_PORT, PATH_HELLO);

	private static URL s_tafURL	= new URL(s_Server, DEFAULT_PORT, PATH_TAF);

	private static URL s_suggestionURL	= new URL(s_SuggestServer, DEFAULT_PORT, PATH_SUGGEST);

	private static URL s_localSearchURL	= new URL(s_LocalSearchServer, DEFAULT_PORT, PATH_LOCALSEARCH);

	/**
	 * Shares the local search host, so setLocalSearchServerName rebuilds it too.
	 */
	private static URL s_answersURL	= new URL(s_LocalSearchServer, DEFAULT_PORT, PATH_ANSWERS);

	private static URL s_eventLoggingURL	= new URL(s_EventLogServer, DEFAULT_PORT, PATH_EVENT_LOG);
	
	private static URL s_TTSServerURL = new URL(s_TTSServer, DEFAULT_PORT, PATH_TTS);
	
	private static URL s_uttscoopLMDCURL = new URL(s_UttscoopLMDCServer, DEFAULT_PORT, PATH_UTTSCOOP_LMDC);
	
	private static URL s_uttscoopListURL = new URL(s_UttscoopListServer, DEFAULT_PORT, PATH_UTTSCOOP_LISTS);

	private static URL s_rawUttURL = new URL(s_rawUttHost, DEFAULT_PORT, PATH_RAWUTT);
	
	private static URL s_LMTTServerURL = new URL(s_LMTTServer, DEFAULT_PORT, PATH_LMTT);

	public static URL getRawUttURL() {
		return s_rawUttURL;
	}

	public static URL getHelloURL()
	{
		return s_helloURL;
	}

	/**
	 * Instance getters read the same static URLs, so every instance sees the current values.
	 */
	public URL getASRCancelURL()
	{
		return s_cancelURL;
	}
	public URL getASRURL()
	{
		return s_srURL;
	}
	public URL getStatsURL()
	{
		return s_statsURL;
	}

	public static URL getLMTTURL()
	{
		return s_LMTTServerURL;
	}

	public static URL getTAFURL()
	{
		return s_tafURL;
	}

	public static URL getLocalSearchURL()
	{
		return s_localSearchURL;
	}

	public static URL getSuggestURL()
	{
		return s_suggestionURL;
	}

	public static URL getUserLoggingURL()
	{
		return s_userLoggingURL;
	}

	public static URL getEventLoggingURL() {
		return s_eventLoggingURL;
	}
	
	public static URL getAnswersURL()
	{
		return s_answersURL;
	}
	
	public static URL getTTSURL() {
		return s_TTSServerURL;
	}
	
	public static URL getUttscoopLMDCURL() {
		return s_uttscoopLMDCURL;
	}
	
	public static URL getUttscoopListURL() {
		return s_uttscoopListURL;
	}
	
	/**
	 * Replaces the local search host, or restores the default on null or empty input. Both the
	 * local search and answers URLs are rebuilt, since they share this host.
	 */
	public static void setLocalSearchServerName(String hostname) {
		if ((null == hostname) || (0 == hostname.length()))
		{
			s_LocalSearchServer = DEFAULT_LOCALSEARCH_SERVER_HOST;
		} else {
			s_LocalSearchServer = hostname;
		}
		s_localSearchURL = new URL(s_LocalSearchServer, DEFAULT_PORT, PATH_LOCALSEARCH);
		s_answersURL = new URL(s_LocalSearchServer, DEFAULT_PORT, PATH_ANSWERS);
	}

	/**
	 * Same pattern for the event log host; only the event logging URL is rebuilt.
	 */
	public static void setEventLogServerName(String hostname) {
		if ((null == hostname) || (0 == hostname.length()))
		{
			s_EventLogServer = DEFAULT_EVENTLOG_SERVER_HOST;
		} else {
			s_EventLogServer = hostname;
		}
		s_eventLoggingURL = new URL(s_EventLogServer, DEFAULT_PORT, PATH_EVENT_LOG);
	}

	/**
	 * Same pattern for the suggest host; only the suggestion URL depends on it.
	 */
	public static void setSuggestServerName(String hostname) {
		if ((null == hostname) || (0 == hostname.length()))
		{
			s_SuggestServer = DEFAULT_SUGGEST_SERVER_HOST;
		} else {
			s_SuggestServer = hostname;
		}
		s_suggestionURL = new URL(s_SuggestServer, DEFAULT_PORT, PATH_SUGGEST);
	}
	
	/**
	 * Same pattern for the text-to-speech host; only its URL is rebuilt.
	 */
	public static void setTTSServerName(String hostname) {
		if ((null == hostname) || (0 == hostname.length()))
		{
			s_TTSServer = DEFAULT_TTS_SERVER_HOST;
		} else {
			s_TTSServer = hostname;
		}
		s_TTSServerURL = new URL(s_TTSServer, DEFAULT_PORT, PATH_TTS);
		
	}
	
	/**
	 * Same pattern for the LMTT host and its single URL.
	 */
	public static void setLMTTServerName(String hostname) {
		if ((null == hostname) || (0 == hostname.length()))
		{
			s_LMTTServer = DEFAULT_LMTT_SERVER_HOST;
		} else {
			s_LMTTServer = hostname;
		}
		s_LMTTServerURL = new URL(s_LMTTServer, DEFAULT_PORT, PATH_LMTT);
	}
	
	/**
	 * Same pattern for the raw utterance host and its single URL.
	 */
	public static void setRawUttServerName(String hostname) {
		if ((null == hostname) || (0 == hostname.length()))
		{
			s_rawUttHost = DEFAULT_RAWUTT_SERVER_HOST;
		} else {
			s_rawUttHost = hostname;
		}
		s_rawUttURL = new URL(s_rawUttHost, DEFAULT_PORT, PATH_RAWUTT);
	}
	
	
	/**
	 * Changes the main speech host, and all six URLs on it are rebuilt, including the cancel URL
	 * SRRequest uses for its separate cancel call. For example, passing an empty string restores
	 * the default host and rebuilds each URL with port 80.
	 */
	public static void setServerName (String hostname) {
		if ((null == hostname) || (0 == hostname.length()))
		{
			s_Server = DEFAULT_ASR_SERVER_HOST;
		} else {
			s_Server = hostname;
		}
		
		s_srURL	= new URL(s_Server, DEFAULT_PORT, PATH_SR);

		s_cancelURL	= new URL(s_Server, DEFAULT_PORT, PATH_CANCEL);

		s_statsURL	= new URL(s_Server, DEFAULT_PORT, PATH_STATS);

		s_userLoggingURL	= new URL(s_Server, DEFAULT_PORT, PATH_ACTIVITY_LOG);

		s_helloURL	= new URL(s_Server, DEFAULT_PORT, PATH_HELLO);

		s_tafURL	= new URL(s_Server, DEFAULT_PORT, PATH_TAF);
	}
	
	/**
	 * Each host getter returns the current value, reflecting the latest setter call or else the
	 * load-time value.
	 */
	public static String getServerName ( ) {
		return s_Server;
	}
	
	public static String getSuggestServerName () {
		return s_SuggestServer;
	}
	
	public static String getLocalSearchServerName () {
		return s_LocalSearchServer;
	}		
	
	public static String getEventLogServerName () {
		return s_EventLogServer;
	}
	
	public static String getTTSServerName () {
		return s_TTSServer;
	}
	
	public static String getLMTTServerName () {
		return s_LMTTServer;
	}
	
	public static String getRawUttHostName () {
		return s_rawUttHost;
	}
}
