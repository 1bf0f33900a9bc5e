/*
 * Contact detail provider for Android that keeps the given ContentResolver. Both the phone and
 * email lookups return a new empty Vector, whatever the id and key.
 */
package com.belviren.client.android.core.contacts;

import android.content.ContentResolver;

import com.belviren.client.core.contacts.ContactDetailProvider;
import com.belviren.client.core.logging.Logger;

import java.util.Vector;

public class AndroidContactDetailProvider implements ContactDetailProvider
{
    /**
     * Stored at construction but never read by either lookup.
     */
    private ContentResolver m_contentResolver;
	private static Logger log = Logger.getLogger(AndroidContactDetailProvider.class);

    public AndroidContactDetailProvider(ContentResolver w_ContentResolver) {
        m_contentResolver = w_ContentResolver;
    }

    @Override
    public Vector getPhoneDetails(int id, int belvirenKey) {
    	Vector items = new Vector();    	
		return items;
    }

  
	  @Override
	  public Vector getEmailDetails(int id, int belvirenKey)
	  {
	    	Vector items = new Vector();

			return items;
	  }
}
