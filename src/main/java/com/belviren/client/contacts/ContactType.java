package com.belviren.client.contacts;

import java.util.EnumSet;

/**
 * What the user wants to do with the contact, named by the action strings of ContactMatcher. It
 * decides which kinds of contact data are fetched, and its name is the MRU table key.
 */
public enum ContactType {
	CALL(ContactMatcher.ACTION_CALL, EnumSet.of(ContactLookupType.PHONE_NUMBER), true),
	MESSAGE(ContactMatcher.ACTION_MESSAGE, EnumSet.of(ContactLookupType.PHONE_NUMBER, ContactLookupType.EMAIL_ADDRESS, ContactLookupType.SOCIAL_NETWORK), false),
	SMS(ContactMatcher.ACTION_SMS, EnumSet.of(ContactLookupType.PHONE_NUMBER), false),
	EMAIL(ContactMatcher.ACTION_EMAIL, EnumSet.of(ContactLookupType.EMAIL_ADDRESS), false),
	FACEBOOK(ContactMatcher.ACTION_FACEBOOK, EnumSet.of(ContactLookupType.SOCIAL_NETWORK), false);

	private final String action;
	private final EnumSet<ContactLookupType> lookupTypes;
	private final boolean keepUnrelated;

	private ContactType(String action, EnumSet<ContactLookupType> lookupTypes, boolean keepUnrelated) {
		this.action = action;
		this.lookupTypes = lookupTypes;
		this.keepUnrelated = keepUnrelated;
	}

	/**
	 * The type for an action string, ignoring case; null for null or an unknown action.
	 */
	public static ContactType of(String action) {
		if (action != null) {
			for (ContactType t : values()) {
				if (t.action.equalsIgnoreCase(action)) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * A copy, so callers may change it freely.
	 */
	public EnumSet<ContactLookupType> getLookupTypes() {
		return EnumSet.copyOf(lookupTypes);
	}

	/**
	 * True when contacts without data for this action stay in the results: the dialer lists them
	 * grayed out, the messaging screens leave them out.
	 */
	public boolean keepUnrelatedContacts() {
		return keepUnrelated;
	}

	/**
	 * The action string, e.g. "call"; the MRU keeps its counts under it.
	 */
	@Override
	public String toString() {
		return action;
	}
}
