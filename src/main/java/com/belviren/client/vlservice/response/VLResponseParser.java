package com.belviren.client.vlservice.response;

import com.belviren.client.util.ToIntHashtable;
import com.belviren.client.xml.XmlAttribute;
import com.belviren.client.xml.XmlAttributes;
import com.belviren.client.xml.XmlHandler;
import com.belviren.client.xml.XmlParser;

/**
 * Reads the sections every service response may carry:
 * <pre>
 * &lt;VLServiceResponse&gt;
 *   &lt;Error Code="..."&gt;text&lt;/Error&gt;
 *   &lt;Message Type="4"&gt;text for the user&lt;/Message&gt;
 *   &lt;ActionList&gt;
 *     &lt;Action Name="DialPage" [Condition="..."]&gt;
 *       &lt;Param Name="To"&gt;Dana&lt;/Param&gt; ...
 *     &lt;/Action&gt; ...
 *   &lt;/ActionList&gt;
 * &lt;/VLServiceResponse&gt;
 * </pre>
 * Element and attribute names are case-sensitive; unknown ones are skipped, so a response parser
 * for one service (the recognition results of SRResponseParser) registers its own sections on top.
 * Parameter values are element text (XML documents inside them escaped or in CDATA).
 */
public class VLResponseParser implements XmlHandler {

	protected static final int E_RESPONSE = 1;
	protected static final int E_ERROR = 2;
	protected static final int E_MESSAGE = 3;
	protected static final int E_ACTION_LIST = 4;
	protected static final int E_ACTION = 5;
	protected static final int E_PARAM = 6;

	protected static final int A_NAME = 1;
	protected static final int A_TYPE = 2;
	protected static final int A_CONDITION = 3;
	protected static final int A_CODE = 4;

	protected final ToIntHashtable elements = new ToIntHashtable();

	protected final ToIntHashtable attributes = new ToIntHashtable();

	private VLServiceResponse response;

	private Action currentAction;

	public VLResponseParser() {
		elements.put("VLServiceResponse", E_RESPONSE);
		elements.put("Error", E_ERROR);
		elements.put("Message", E_MESSAGE);
		elements.put("ActionList", E_ACTION_LIST);
		elements.put("Action", E_ACTION);
		elements.put("Param", E_PARAM);
		attributes.put("Name", A_NAME);
		attributes.put("Type", A_TYPE);
		attributes.put("Condition", A_CONDITION);
		attributes.put("Code", A_CODE);
	}

	/**
	 * Fills the response from the XML text.
	 *
	 * @throws IllegalArgumentException if the text is null or not well-formed XML
	 */
	protected void parse(String xml, VLServiceResponse into) {
		if (xml == null) {
			throw new IllegalArgumentException("no response");
		}
		response = into;
		currentAction = null;
		char[] chars = xml.toCharArray();
		new XmlParser(chars, 0, chars.length, this, elements, attributes, false, false).parseXml();
	}

	public void beginDocument() {
	}

	public void endDocument() {
	}

	public void characters(char[] ch) {
	}

	public void beginElement(int type, XmlAttributes atts, char[] cData, int endIndex) {
		switch (type) {
		case E_ERROR:
			response.setError(true);
			break;
		case E_MESSAGE:
			ServerMessage message = new ServerMessage();
			message.setMessage(cData == null ? "" : new String(cData));
			String messageType = getAttribute(atts, A_TYPE);
			if (messageType != null) {
				try {
					message.setType(Integer.parseInt(messageType.trim()));
				} catch (NumberFormatException e) {
					// type stays 0
				}
			}
			response.addMessage(message);
			break;
		case E_ACTION_LIST:
			response.ensureActionList();
			break;
		case E_ACTION:
			String name = getAttribute(atts, A_NAME);
			if (name != null) {
				currentAction = new Action(name);
				currentAction.setCondition(getAttribute(atts, A_CONDITION));
				response.addAction(currentAction);
			}
			break;
		case E_PARAM:
			if (currentAction != null) {
				currentAction.setParameter(getAttribute(atts, A_NAME), cData == null ? "" : new String(cData));
			}
			break;
		default:
			break;
		}
	}

	public void endElement(int type, int startIndex) {
		if (type == E_ACTION) {
			currentAction = null;
		}
	}

	/**
	 * @return the value of the attribute of that type, or null
	 */
	protected static String getAttribute(XmlAttributes atts, int type) {
		for (int i = 0; i < atts.getLength(); i++) {
			XmlAttribute attribute = atts.getAttribute(i);
			if (attribute.getType() == type) {
				return attribute.getValue();
			}
		}
		return null;
	}
}
