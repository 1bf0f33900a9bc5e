/*
 * Contact declared Comparable so that Arrays.sort can order it; compareTo is inherited from
 * BelvirenContact.
 */
package com.belviren.client.android.core.contacts;

import com.belviren.client.core.contacts.ContactDetailProvider;
import com.belviren.client.core.contacts.BelvirenContact;

public class ComparableBelvirenContact extends BelvirenContact implements Comparable
{
	public ComparableBelvirenContact(String name, ContactDetailProvider details) {
		super(name, details);
	}

}
