package com.belviren.client.contacts;

/**
 * Possible types of searches.
 */
public enum ContactLookupType {
	/**
	 * Lookup kinds reach the fetch through ContactType.getLookupTypes.
	 */
	PHONE_NUMBER,
	EMAIL_ADDRESS,
	SOCIAL_NETWORK
}
