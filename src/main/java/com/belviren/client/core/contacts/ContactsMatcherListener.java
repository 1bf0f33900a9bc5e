package com.belviren.client.core.contacts;

public interface ContactsMatcherListener {
	
	
	/**
	 * This fires after the matcher has already had its chance to auto act on the change.
	 */
	public void onContactMatchResultsUpdate();	//this indicates an update to the list has occurred and should be reflected
												//in the UI. It is up to the application to indicate that the list is sorting and when it is done
												//via the ContactsMatcher method calls.
												//it is intended to be a very simple call back

	
	public void onItemSelected(int contactId, String address);
	
	/**
	 * contactId is -1 when the address came from a raw phone-number query.
	 */
	public void onAutoAction(int contactId, String address);
	
	
	
	
	
}
