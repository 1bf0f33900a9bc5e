/*
 * Provides a static lookup from a name to a ContactMatch, which throws a RuntimeException on every
 * call.
 */
package com.belviren.client.social;

import android.content.Context;

import com.belviren.client.contacts.ContactMatch;

public class SocialContactUtil {
	public static ContactMatch getContactForName(Context context, String searchname) {
	    throw new RuntimeException("Need new implementation of this method. Should use ContactDBUtil.");
	}

}
