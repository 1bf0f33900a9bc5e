/*
 * Fetches a phrase list for a chosen language from the collection servers in up to three steps: an
 * XML query for a subject id, a second XML query for a list id under that subject, then a
 * plain-text list file whose non-blank trimmed lines become the items. The language index selects
 * matching entries in the code and name arrays, and names starting with "Yahoo!" give a "y-"
 * prefixed code that appears in every URL and full id. Set the language before calling
 * setSubjectId or setListId, because the full ids are built at that moment and are not rebuilt
 * later. Each failure returns false and leaves a message in errorMsg.
 */
package com.belviren.client.uttscoop;

import com.belviren.client.logging.Logger;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.util.SimpleHttpClient;
import com.belviren.client.util.ToIntHashtable;
import com.belviren.client.xml.XmlAttributes;
import com.belviren.client.xml.XmlHandler;
import com.belviren.client.xml.XmlParser;

import java.util.Vector;

public class CollectionSession {

	public final static int DEMO_SUBJECT_ID = 0;

	public final static int DEMO_LIST_ID = 0;

	protected static final int MAX_RETRIES = 3;

	private final static int PAD_LENGTH = 5;

	private final static Logger log = Logger.getLogger(CollectionSession.class);

	/**
	 * The list of supported language codes.
	 */
	public static String[] LANGUAGE_CODES = { "en-AU", "en-FI", "en-IN", "en-MY", "en-PH", "en-SG", "en-GB", "en-US",
			"id-ID", "ms-MY", "nl-NL", "fr-CA", "fr-FR", "de-DE", "it-IT", "zh-CN", "pt-BR", "pt-PT", "es-AR", "es-MX",
			"es-ES", "vi-VN", "id-ID", "it-IT", "pt-BR", "ko-KR", "ja-JP", "ru-RU", "tr-TR", "sv-SE", "uk-UA" };

	/**
	 * The list of supported language names.
	 */
	public static String[] LANGUAGE_NAMES = { "English (Australia)", "English (Finnish)", "English (India)",
			"English (Malaysia)", "English (Philippines)", "English (Singapore)", "English (UK)", "English (US)",
			"Bahasa (Indonesia)", "Bahasa (Malaysia)", "Dutch (Netherlands)", "French (Canada)", "French (France)",
			"German (Germany)", "Italian (Italy)", "Mandarin (China)", "Portuguese (Brazil)", "Portuguese (Portugal)",
			"Spanish (Argentina)", "Spanish (Mexico)", "Spanish (Spain)", "Vietnamese (Vietnam)",
			"Yahoo! Bahasa (Indonesia)", "Yahoo! Italian (Italy)", "Yahoo! Portuguese (Brazil)", "Korean (Korea)",
			"Japanese (Japan)", "Russian (Russia)", "Turkish (Turkey)", "Swedish (Sweden)", "Ukrainian (Ukraine)" };

	/**
	 * Returns the same array object, so a caller that changes an entry also changes the names this
	 * class reports.
	 */
	public static String[] getLanguageNames() {
		return LANGUAGE_NAMES;
	}

	/**
	 * A value of -1 means not yet known; retrieveList asks the server for a subject id only while
	 * this is -1.
	 */
	private int subjectId = -1;

	private String sessionId;

	private int listId = -1;

	private String fullListId;

	private String fullSubjectId;

	private Vector<String> items;

	/**
	 * Indexes both LANGUAGE_CODES and LANGUAGE_NAMES, so the two arrays must keep the same length
	 * and order. It starts at 0, which selects "en-AU", and an index outside the arrays throws on
	 * the first lookup.
	 */
	private int languageIndex;

	private String errorMsg;

	public CollectionSession() {
		sessionId = "";
		items = new Vector<String>();
	}

	/**
	 * Fetches only what is missing: a subject id if none is set and a list id if none is set. It
	 * then always downloads the list contents, so a demo session, or one whose ids were set by
	 * hand, goes straight to the download.
	 */
	public boolean retrieveList() {
		// If no subject ID is set yet, retrieve one
		if (subjectId == -1 && !retrieveSubjectId()) {
			return false;
		}
		// If no list ID is set yet, retrieve one
		if (listId == -1 && !retrieveListId()) {
			return false;
		}
		return retrieveListContents();
	}

	/**
	 * Always asks the server for a fresh list id under the current subjectId, replacing the stored
	 * one, and then downloads that list.
	 */
	public boolean retrieveNextList() {
		if (!retrieveListId()) {
			return false;
		}
		return retrieveListContents();
	}

	public void setLanguageIndex(int languageIndex) {
		this.languageIndex = languageIndex;
	}

	public String getLanguageCode() {
		return LANGUAGE_CODES[languageIndex];
	}

	/**
	 * Example: index 22 has the name "Yahoo! Bahasa (Indonesia)" and the code "id-ID", so this
	 * returns "y-id-ID".
	 */
	public String getBelvirenLanguageCode() {
		String belvirenLanguage = LANGUAGE_CODES[languageIndex];
		if (isYahooLanguage()) {
			belvirenLanguage = "y-" + belvirenLanguage;
		}
		return belvirenLanguage;
	}

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Sets the session ID.
	 * 
	 * @param sid
	 */
	public void setSessionId(final String sid) {
		this.sessionId = sid;
	}

	public String getLanguageName() {
		return LANGUAGE_NAMES[languageIndex];
	}

	public boolean isYahooLanguage() {
		return LANGUAGE_NAMES[languageIndex].startsWith("Yahoo!");
	}

	/**
	 * Example: with "en-US" selected, subjectId 42 gives fullSubjectId "en-US-00042".
	 */
	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
		fullSubjectId = getBelvirenLanguageCode() + "-" + padId(subjectId, PAD_LENGTH);
	}

	public int getSubjectId() {
		return subjectId;
	}

	public String getFullSubjectId() {
		return fullSubjectId;
	}

	public void setListId(int listId) {
		this.listId = listId;
		fullListId = getBelvirenLanguageCode() + "-" + padId(listId, PAD_LENGTH);
	}

	public int getListId() {
		return listId;
	}

	public String getFullListId() {
		return fullListId;
	}

	/**
	 * Both demo ids are 0, so retrieveList skips the two id queries and downloads list00000.txt
	 * directly.
	 */
	public void setDemo() {
		setSubjectId(DEMO_SUBJECT_ID);
		setListId(DEMO_LIST_ID);
	}

	/**
	 * A server reply that sets both ids to 0 also makes this return true.
	 */
	public boolean isDemo() {
		return subjectId == DEMO_SUBJECT_ID && listId == DEMO_LIST_ID;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public Vector<String> getItems() {
		return items;
	}

	/**
	 * Sends the lowercased language code, for example "y-id-id", as the lang parameter. On success
	 * setSubjectId also rebuilds fullSubjectId. When queryServer returns null, it has already set
	 * errorMsg.
	 */
	private boolean retrieveSubjectId() {
		ServerResponse response = null;
		String url = SRServerDetails.getUttscoopLMDCURL().url + "?action=get-subject-id&lang="
				+ getBelvirenLanguageCode().toLowerCase();
		boolean success;
		response = queryServer(url);
		if (response == null) {
			success = false;
		} else if (response.getSubjectId() == -1) {
			// The id is -1 when the response lacked the element or failed to parse.
			errorMsg = "Error retrieving subject/list id";
			success = false;
		} else {
			setSubjectId(response.getSubjectId());
			success = true;
		}
		return success;
	}

	/**
	 * Sends the current subjectId unchanged together with the language code. On success setListId
	 * also rebuilds fullListId.
	 */
	private boolean retrieveListId() {
		ServerResponse response = null;
		String url = SRServerDetails.getUttscoopLMDCURL().url + "?action=get-list-id&lang="
				+ getBelvirenLanguageCode().toLowerCase() + "&subject-id=" + subjectId;
		boolean success;
		response = queryServer(url);
		if (response == null) {
			success = false;
		} else if (response.getListId() == -1) {
			errorMsg = "Error retrieving subject/list id";
			success = false;
		} else {
			setListId(response.getListId());
			success = true;
		}
		return success;
	}

	/**
	 * Example: code "en-US" and listId 42 request "<list base>/en-us/list00042.txt". Items are
	 * replaced only on success, so a failed download keeps the previous items.
	 */
	private boolean retrieveListContents() {
		String url = SRServerDetails.getUttscoopListURL().url + "/" + getBelvirenLanguageCode().toLowerCase() + "/list"
				+ padId(listId, PAD_LENGTH) + ".txt";
		String response = SimpleHttpClient.getInstance().getUrl(url);
		boolean success;
		if (response != null) {
			items = parseListItems(response);
			success = true;
		} else {
			errorMsg = "Error retrieving list contents: HTTP ";
			success = false;
		}
		return success;
	}

	/**
	 * trim also strips the '\r' left by "\r\n" line endings, and blank lines are dropped, so
	 * "a\r\n\nb" yields ["a", "b"].
	 */
	private Vector<String> parseListItems(String listContents) {
		String[] phrases = listContents.split("\n");
		Vector<String> phraseVec = new Vector<String>();
		for (int i = 0; i < phrases.length; i++) {
			String phrase = phrases[i].trim();
			if (phrase.length() > 0) {
				phraseVec.addElement(phrase);
			}
		}
		return phraseVec;
	}

	/**
	 * Posts with no body. It returns null when no reply arrives and also when the reply contains
	 * an Error element; in that case the Message text, which may be null, is copied into errorMsg.
	 */
	private ServerResponse queryServer(String url) {
		String response = SimpleHttpClient.getInstance().postXMLRequest(url, null, false);
		ServerResponse serverResponse = null;
		if (response != null) {
			serverResponse = new ServerResponse(response);
			if (serverResponse.isError()) {
				errorMsg = serverResponse.getErrorMessage();
				serverResponse = null;
			}
		} else {
			errorMsg = "Error retrieving subject/list id";
		}
		return serverResponse;
	}

	/**
	 * Left-pads with zeros up to digits characters and keeps longer numbers whole, so 42 gives
	 * "00042" and 123456 stays "123456".
	 */
	private String padId(int id, int digits) {
		StringBuffer buff = new StringBuffer();
		buff.append(Integer.toString(id));
		while (buff.length() < digits) {
			buff.insert(0, "0");
		}
		return buff.toString();
	}

	/**
	 * Parser callback that records the ids and the error details from a single XML reply. The ids
	 * stay -1 and error stays false unless the matching elements are seen.
	 */
	private static class ServerResponse implements XmlHandler {

		public static final int XML_ELEMENT_RESPONSE = 1;

		public static final int XML_ELEMENT_SUBJECT_ID = 2;

		public static final int XML_ELEMENT_LIST_ID = 3;

		public static final int XML_ELEMENT_ERROR = 4;

		public static final int XML_ELEMENT_MESSAGE = 5;

		public static final int XML_ELEMENT_CODE = 6;

		/**
		 * Maps element names to the XML_ELEMENT constants that beginElement receives. Lookups are
		 * by exact, case-sensitive string, and the table is filled once in the static block and
		 * shared by all instances.
		 */
		private static ToIntHashtable xmlElements;

		/**
		 * Left empty, so no attribute names are mapped.
		 */
		private static ToIntHashtable xmlAttributes;

		private boolean error;

		private String errorMessage;

		private int subjectId = -1;

		private int listId = -1;

		static {
			xmlElements = new ToIntHashtable();
			xmlElements.put("response", XML_ELEMENT_RESPONSE);
			xmlElements.put("subject-id", XML_ELEMENT_SUBJECT_ID);
			xmlElements.put("list-id", XML_ELEMENT_LIST_ID);
			xmlElements.put("Error", XML_ELEMENT_ERROR);
			xmlElements.put("Code", XML_ELEMENT_CODE);
			xmlElements.put("Message", XML_ELEMENT_MESSAGE);
			xmlAttributes = new ToIntHashtable();
		}

		public ServerResponse(String xml) {
			parseXml(xml);
		}

		public int getSubjectId() {
			return subjectId;
		}

		public int getListId() {
			return listId;
		}

		public boolean isError() {
			return error;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		private void parseXml(String xml) {
			try {
				char[] chars = xml.toCharArray();
				XmlParser parser = new XmlParser(chars, 0, chars.length, this, xmlElements, xmlAttributes, false, false);
				parser.parseXml();
			} catch (Throwable t) {
				// Ignore parse failures; the fields keep their defaults.
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.belviren.client.xml.XmlHandler#beginElement(int,
		 * com.belviren.client.xml.XmlAttributes, char[], int)
		 */
		public void beginElement(int elementType, XmlAttributes attributes, char[] cData, int elementEndPosition) {
			// The text is trimmed so that whitespace around a number does not make
			// Integer.parseInt fail; a null cData reaching the id cases makes parseInt throw
			// NumberFormatException.
			String cDataString = null;
			if (cData != null) {
				cDataString = String.valueOf(cData).trim();
			}
			switch (elementType) {
			case XML_ELEMENT_SUBJECT_ID: {
				subjectId = Integer.parseInt(cDataString);
				break;
			}
			case XML_ELEMENT_LIST_ID: {
				listId = Integer.parseInt(cDataString);
				break;
			}
			// Only the presence of Error matters. Its Code child maps to XML_ELEMENT_CODE but
			// falls into the default branch.
			case XML_ELEMENT_ERROR: {
				error = true;
				break;
			}
			// Message is stored whether or not an Error element was seen, but queryServer reads it
			// only when error is true.
			case XML_ELEMENT_MESSAGE: {
				this.errorMessage = cDataString;
				break;
			}
			default:
				// Ignore.
				break;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.belviren.client.xml.XmlHandler#endElement(int, int)
		 */
		public void endElement(int elementType, int elementStartPosition) {
			// Ignore.
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.belviren.client.xml.XmlHandler#beginDocument()
		 */
		public void beginDocument() {
			// Ignore.
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.belviren.client.xml.XmlHandler#endDocument()
		 */
		public void endDocument() {
			// Ignore.
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.belviren.client.xml.XmlHandler#characters(char[])
		 */
		public void characters(char[] cData) {
		}
	}
}
