/*
 * Detail provider for a contact built from a bare number; both lookups ignore their arguments and
 * return a new empty Vector.
 */
package com.belviren.client.core.contacts;

import java.util.Vector;

public class CustomPhoneDetailProvider implements ContactDetailProvider {
	
	String m_number;
	
	CustomPhoneDetailProvider(String number)		
	{
		m_number=number;
	}
	
	
	


	
	
	
	
	public Vector getEmailDetails(int contactType, int id) {
		return new Vector();
	}

	public Vector getPhoneDetails(int contactType, int id) {
		return new Vector();
	}
	
	
	
	
}
