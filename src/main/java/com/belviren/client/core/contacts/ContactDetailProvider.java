/*
 * Supplies vectors of phone or email details, each chosen by an int and a type.
 */
package com.belviren.client.core.contacts;

import java.util.Vector;

public interface ContactDetailProvider {

	public Vector getPhoneDetails(int i, int type);
	public Vector getEmailDetails(int i, int emailType);

}
