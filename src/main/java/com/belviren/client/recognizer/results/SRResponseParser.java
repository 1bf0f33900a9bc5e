package com.belviren.client.recognizer.results;

import com.belviren.client.vlservice.response.VLResponseParser;
import com.belviren.client.xml.XmlAttributes;

/**
 * Reads the recognition server's answer. Besides the sections of every service response
 * (VLResponseParser: error, messages, action list) it carries the utterance id and the results:
 * <pre>
 * &lt;VLServiceResponse GUttId="..."&gt;
 *   &lt;RecognitionResults ParseType="dial:def" Confidence="92"&gt;
 *     &lt;Word&gt;&lt;Choice&gt;call&lt;/Choice&gt;&lt;/Word&gt;
 *     &lt;Word&gt;&lt;Choice&gt;Dana&lt;/Choice&gt;&lt;Choice&gt;Donna&lt;/Choice&gt;&lt;/Word&gt;
 *   &lt;/RecognitionResults&gt;
 *   &lt;ActionList&gt;...&lt;/ActionList&gt;
 * &lt;/VLServiceResponse&gt;
 * </pre>
 * A word's first choice is the recognised one, the others its n-best alternatives. Without
 * ParseType and Confidence the results have no parse group.
 */
public class SRResponseParser extends VLResponseParser {

	private static final int E_RESULTS = 20;
	private static final int E_WORD = 21;
	private static final int E_CHOICE = 22;

	private static final int A_GUTT_ID = 20;
	private static final int A_PARSE_TYPE = 21;
	private static final int A_CONFIDENCE = 22;

	private SRRecognitionResponse response;

	private TaggedResults results;

	private RecResults.Word word;

	public SRResponseParser() {
		elements.put("RecognitionResults", E_RESULTS);
		elements.put("Word", E_WORD);
		elements.put("Choice", E_CHOICE);
		attributes.put("GUttId", A_GUTT_ID);
		attributes.put("ParseType", A_PARSE_TYPE);
		attributes.put("Confidence", A_CONFIDENCE);
	}

	/**
	 * Shared by all requests of an SRManager, so one answer is read at a time.
	 *
	 * @throws IllegalArgumentException if the answer is not well-formed XML
	 */
	public synchronized SRRecognitionResponse parseResponseXml(String xml) {
		response = new SRRecognitionResponse();
		results = null;
		word = null;
		parse(xml, response);
		return response;
	}

	public void beginElement(int type, XmlAttributes atts, char[] cData, int endIndex) {
		switch (type) {
		case E_RESPONSE:
			response.setGUttId(getAttribute(atts, A_GUTT_ID));
			break;
		case E_RESULTS:
			results = new TaggedResults(response.getGUttId());
			String parseType = getAttribute(atts, A_PARSE_TYPE);
			String confidence = getAttribute(atts, A_CONFIDENCE);
			if (parseType != null || confidence != null) {
				int value = 100;
				try {
					value = confidence == null ? 100 : Integer.parseInt(confidence.trim());
				} catch (NumberFormatException e) {
					// keep full confidence
				}
				results.setParseGroup(new ParseGroup(parseType, value));
			}
			response.setResults(results);
			break;
		case E_WORD:
			word = new RecResults.Word();
			break;
		case E_CHOICE:
			if (word != null && cData != null) {
				word.addChoice(new String(cData));
			}
			break;
		default:
			super.beginElement(type, atts, cData, endIndex);
		}
	}

	public void endElement(int type, int startIndex) {
		if (type == E_WORD) {
			if (results != null && word != null && word.iSelectedWord != null) {
				results.getUttResults().addWord(word);
			}
			word = null;
		} else {
			super.endElement(type, startIndex);
		}
	}
}
