package com.belviren.client.lmtt;

import com.belviren.client.util.XmlUtils;

/**
 * A contact's name as sent to the server, keyed by the uid of its name row. Written into a request
 * as <c id="uid" ch="changeType" fn="first" ln="last" cn="company"/>, where ch is one of the
 * CHANGE_TYPE_ constants. Names are never null ("" when the contact has none).
 */
public class LMTTContact extends LMTTItem {
	public String firstName;
	public String lastName;
	public String companyName = "";

	public LMTTContact(String firstName, String lastName, int uid, int changeType) {
		super(uid, changeType);
		type = TYPE_CONTACT;
		this.firstName = firstName != null ? firstName : "";
		this.lastName = lastName != null ? lastName : "";
	}

	/**
	 * The sum of the name hashes, as LMTTService sums the names of the device contacts, so that a
	 * stored set and an unchanged device list give the same total. Equality stays identity.
	 */
	@Override
	public int hashCode() {
		return firstName.hashCode() + lastName.hashCode();
	}

	@Override
	public String getXML() {
		StringBuffer sb = new StringBuffer(60);
		sb.append("<c id=\"").append(uid).append("\" ch=\"").append(changeType).append("\" fn=\"");
		XmlUtils.xmlEncode(firstName, sb);
		sb.append("\" ln=\"");
		XmlUtils.xmlEncode(lastName, sb);
		sb.append("\" cn=\"");
		XmlUtils.xmlEncode(companyName, sb);
		sb.append("\"/>");
		return sb.toString();
	}
}
