package com.belviren.client.audio;

import android.content.Context;

import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.settings.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network TTS: posts a TTSMessageRequest (tags in TTSRequestParams) to the TTS server
 * (SRServerDetails.getTTSURL) and answers the audio it returns, keeping cacheable requests' audio
 * in TTSCache. Whether network TTS is used at all is the setting use_network_tts (on by default);
 * otherwise AudioPlayerProxy has the device's TextToSpeech speak.
 */
public class TTSEngine {
	private static final int CONNECT_TIMEOUT_MS = 5000;
	private static final int READ_TIMEOUT_MS = 15000;
	private static final String VERSION = "1.0";

	static boolean useNetworkTTS() {
		return Settings.getBoolean("use_network_tts", true);
	}

	/**
	 * Fetches a cacheable request's audio into TTSCache ahead of its first use; blocks, so callers
	 * run it off the main thread.
	 */
	public static void precacheRequest(Context context, TTSRequest request) {
		if (useNetworkTTS() && request.isCacheable) {
			getAudio(context, request);
		}
	}

	/**
	 * The request's audio, from TTSCache or the server; null when the server can't be reached or
	 * answers no audio. Blocks.
	 */
	static byte[] getAudio(Context context, TTSRequest request) {
		String ttsRequest = getRequestXml(request);
		byte[] audio = request.isCacheable ? TTSCache.get(context, ttsRequest) : null;
		if (audio == null) {
			audio = post(ttsRequest);
			if (audio != null && request.isCacheable) {
				TTSCache.put(context, ttsRequest, audio);
			}
		}
		return audio;
	}

	static String getRequestXml(TTSRequest request) {
		boolean readback = request.type == TTSRequest.Type.MessageReadback;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append('<').append(TTSRequestParams.REQUEST).append('>');
		tag(xml, TTSRequestParams.VERSION, VERSION);
		String type = TTSRequestParams.TYPE_CONFIRM;
		if (readback) {
			type = request.messageReadbackType == TTSRequest.MessageReadbackType.Email
					? TTSRequestParams.TYPE_EMAIL : TTSRequestParams.TYPE_SMS;
		}
		tag(xml, TTSRequestParams.TYPE, type);
		tag(xml, TTSRequestParams.LANG, Settings.getLanguage());
		tag(xml, TTSRequestParams.AUDIO, TTSRequestParams.AUDIO_MP3);
		if (request.wordLimit > 0) {
			tag(xml, TTSRequestParams.WORD_COUNT, Integer.toString(request.wordLimit));
		}
		if (readback) {
			xml.append('<').append(TTSRequestParams.HEADERS).append('>');
			tag(xml, TTSRequestParams.FROM, request.senderDisplayName != null
					? request.senderDisplayName : request.senderAddress);
			tag(xml, TTSRequestParams.SUBJ, request.subject);
			xml.append("</").append(TTSRequestParams.HEADERS).append('>');
			tag(xml, TTSRequestParams.BODY, request.body);
		} else {
			tag(xml, TTSRequestParams.BODY, request.getText());
		}
		xml.append("</").append(TTSRequestParams.REQUEST).append('>');
		return xml.toString();
	}

	private static void tag(StringBuilder xml, String name, String value) {
		if (value == null) {
			return;
		}
		xml.append('<').append(name).append('>');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<': xml.append("&lt;"); break;
			case '>': xml.append("&gt;"); break;
			case '&': xml.append("&amp;"); break;
			case '"': xml.append("&quot;"); break;
			case '\'': xml.append("&apos;"); break;
			default: xml.append(c);
			}
		}
		xml.append("</").append(name).append('>');
	}

	private static byte[] post(String ttsRequest) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(SRServerDetails.getTTSURL().url).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT_MS);
			con.setReadTimeout(READ_TIMEOUT_MS);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(ttsRequest.getBytes("UTF-8"));
			out.close();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream audio = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				audio.write(buf, 0, n);
			}
			in.close();
			return audio.size() > 0 ? audio.toByteArray() : null;
		} catch (IOException e) {
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
