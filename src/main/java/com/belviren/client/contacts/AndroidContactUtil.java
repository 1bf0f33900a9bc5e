/*
 * Reads contact data from the Android ContactsContract provider. It looks up a display name or a
 * photo bitmap by contact ID. It can also fill a QuickContactBadge with an email or phone link and
 * the photo, using the default contact picture when there is no photo.
 * applyContactImageToQuickContactBadge calls getPhotoForContactId, which AutoDialActivity also
 * calls from a background task.
 */
package com.belviren.client.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.QuickContactBadge;

import com.belviren.client.R;

public class AndroidContactUtil {
	
	
	/**
	 * get full name of a person, identified by android contact table identifier
	 */
	public static String getContactFullName(long contactId, Activity context)
	{
		// Stays empty when the cursor is null or has no row for this ID.
		String contactName = "";
		// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
		Cursor cur = context.managedQuery(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME},
				ContactsContract.Contacts._ID + "=" + contactId, null, null);
		if ((cur!=null) && (cur.moveToFirst())) {
			int indexOfDisplayName = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			contactName = cur.getString(indexOfDisplayName);
		}
		return contactName;
	}
	
	static void applyContactImageToQuickContactBadge(int contactID, QuickContactBadge iv, String actionType, String contactDetail, Context context)
	{
		// -1 means no contact ID: the badge gets only the default picture and no contact link.
		if (contactID != -1)
		{
			// Any action type other than "email" treats contactDetail as a phone number.
			if("email".equals(actionType))
			{
				iv.assignContactFromEmail(contactDetail, true);
			}
			else
			{
				iv.assignContactFromPhone(contactDetail, true);
			}
			
			Bitmap bm = getPhotoForContactId(contactID, context);
			if(bm != null)
			{
				iv.setImageBitmap(bm);
			}
			else
			{
				iv.setImageResource(R.drawable.ic_contact_picture);
			}
		}
		else
		{
			iv.setImageResource(R.drawable.ic_contact_picture);
		}
	}
	
	static Bitmap getPhotoForContactId(int contactID, Context context)
	{
		Bitmap bitmap = null;
		ContentResolver cr = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactID);
		// Builds the photo subdirectory of the contact row; the first row's PHOTO blob holds the
		// image bytes.
		Uri photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		Cursor cursor = cr.query(photoUri, new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
		// Returns null when the provider gives no cursor, and the result is likewise null when
		// there is no row or blob.
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				if (data != null) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			}
			
		} finally {
			// Closes the cursor even if reading or decoding throws.
			cursor.close();
		}
		return bitmap;
	}
	

}
