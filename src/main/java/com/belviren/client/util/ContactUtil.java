/*
 * Reads the Android contacts provider, call log and SMS inbox through ContentResolver queries, and
 * turns the rows into display names, phone-type labels, contact ids, lookup keys, photos and short
 * lists of contacts. Most methods open their own cursor, read only the rows they need and close it
 * before returning; the Activity overload of getContactFullName instead leaves its cursor to
 * managedQuery. The recent-call and recent-text lists call getPersonIdFromPhoneNumber for each new
 * number, so only numbers that belong to a contact are kept, and the text list then reads the name
 * through getContactFullName. The badge helper loads its bitmap through getPhotoForContactId, and
 * most lookups that find nothing return -1, an empty string or null instead of throwing.
 */
package com.belviren.client.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.widget.QuickContactBadge;

import com.belviren.client.R;
import com.belviren.client.contacts.ContactDBUtil;
import com.belviren.client.contacts.ContactData;
import com.belviren.client.contacts.ContactLookupType;
import com.belviren.client.contacts.ContactMatch;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class ContactUtil {
    /**
     * Plain holder pairing a contacts-provider id with a display name; the recent-contact list
     * methods below return it.
     */
    public static class Contact {
	public String name;
	public long id;

        public Contact() {
        }

        public Contact(long id, String name) {
            this.id = id;
            this.name = name;
        }
    };
    
    /**
     * The cursor comes from managedQuery, so the activity manages its lifecycle and it is not
     * closed here. An empty string is returned when personId is 0, when no row matches, or when
     * the name column is null.
     */
    public static String getContactFullName(long personId, Activity activity) {
        final String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;

        Cursor abPeople = null;
        // Zero is treated as "no contact", and no query is made, so abPeople stays null and
        // control falls through to the empty-string return.
        if (personId != 0) {
            Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId);
            abPeople = activity.managedQuery(personUri, 
                                             new String[] {DISPLAY_NAME}, 
                                             null, null, null);
        }
        if (abPeople != null && abPeople.moveToFirst()) {
            int nameColumn = abPeople.getColumnIndex(DISPLAY_NAME);
            String name = abPeople.getString(nameColumn);
            if (name != null) {
                return name;
            }
        }

        // todo: no name?
        return "";
    }

    /**
     * The contactid argument is a row position, not a contact id: all visible contacts are listed
     * in localized name order, the row at that position gives the real _ID, and the URI of that
     * contact's photo subdirectory is built from it. For example, a contactid of 2 selects the
     * third contact by name. A null contactid throws when it is unboxed for moveToPosition.
     */
    public static Uri getPhotoUri(Context ctx, Integer contactid) {
        String CONTACT_ID = ContactsContract.Contacts._ID;
        String photoSortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        String photoSelection = ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1'";
  		Cursor photoCur = ctx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
				photoSelection, null, photoSortOrder);
  		// The position is zero-based within the name-sorted list of contacts in visible groups
  		// only, so hidden contacts do not count toward it.
  		photoCur.moveToPosition(contactid);
  		long contactId = photoCur.getLong(photoCur.getColumnIndex(CONTACT_ID));
  		photoCur.close();
  		
  		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		return Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
  	}

    /**
     * Same lookup as the Activity overload, but it uses a plain query and closes the cursor itself
     * on both the found and not-found paths.
     */
    public static String getContactFullName(long personId, Context context) {
        final String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;

        Cursor abPeople = null;
        if (personId != 0) {
            Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId);
            abPeople = context.getContentResolver().query(personUri, 
                                             new String[] {DISPLAY_NAME}, 
                                             null, null, null);
        }
        if (abPeople != null) {
        	if (abPeople.moveToFirst()) {
	            int nameColumn = abPeople.getColumnIndex(DISPLAY_NAME);
	            String name = abPeople.getString(nameColumn);
	            if (name != null) {
	                // The cursor is closed before the early return because the shared close below
	                // is skipped on this path.
	                abPeople.close();
	                return name;
	            }
        	}
            abPeople.close();
        }

        // todo: no name?
        return "";
    }
    
    /**
     * The label comes from the platform's localized phone-type labels and is lowercased in the
     * default locale, so in English TYPE_HOME gives "home". A custom type gets the empty label
     * passed here.
     */
    public static String getTypeString(Context context, int type) {
    	return ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, "").toString().toLowerCase();
    }
    
    /* 
     * Note: a hack to support EN code. It is not extensible and locale-dependent as a typical getTypeString function would be.
     * So every time you use it within your program make sure that this will work in the desired languages. 
     */
    public static String getTypeStringEN(int type) {
    	// Only home, work and mobile are mapped; any other type, including custom ones, falls
    	// through to the empty string.
    	switch (type) {
    	case ContactsContract.CommonDataKinds.Phone.TYPE_HOME: return "home";
    	case ContactsContract.CommonDataKinds.Phone.TYPE_WORK: return "work";
    	case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE: return "mobile";
    	}
    	return "";
    }
    
    /**
     * A personId of -1 means there is no contact: the badge is left unassigned and shows the
     * default picture. Otherwise the badge is bound by email when contactMethodType is exactly
     * "email" and by phone for any other type, including null, and the contact's stored photo is
     * shown when one exists.
     */
    public static void applyContactImageToQuickContactBadge(long personId, QuickContactBadge iv, String contactMethodType, String contactMethodValue, Context ctx){
    	Bitmap bm = null;
		if (personId == -1){
			bm = null;
		} else {
			// Without a value to match on, the badge is not assigned at all, but the photo is
			// still looked up by id.
			if (contactMethodValue != null){
				if ("email".equals(contactMethodType)){
					iv.assignContactFromEmail(contactMethodValue, true);
				} else {
					iv.assignContactFromPhone(contactMethodValue, true);
				}
			}
			
			bm = getPhotoForContactId(personId,ctx);
		}
		if ( bm != null){
			iv.setImageBitmap(bm);
		}else{
			// Falls back to the app's generic contact picture both for the -1 case and for
			// contacts without a stored photo.
			iv.setImageResource( R.drawable.ic_contact_picture );
		}
    }
 
    /**
     * Finds the first Data row of Photo MIME type for the contact and decodes its blob. The result
     * is null when there is no such row, when the blob is null or empty, or when BitmapFactory
     * cannot decode the bytes.
     */
    public static Bitmap getPhotoForContactId(long personId, Context context){
    	Bitmap bm = null;
    	String[] projection = {ContactsContract.CommonDataKinds.Photo.PHOTO};
    	// personId is a long, so concatenating it into the selection can only insert digits and an
    	// optional minus sign.
    	String where = ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
    			+ "' AND " + ContactsContract.Data.CONTACT_ID + " = " + personId;
    	Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, where, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					byte[] data = cursor.getBlob(0);
					if (data != null && data.length > 0) {
						bm = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				}
			} finally {
				cursor.close();
			}
		}
		return bm;
    }
    
    /**
     * Resolves a phone number to a contact id through the PhoneLookup filter URI, which matches
     * numbers the way the contacts provider does. The result is -1 for a null number, a null
     * cursor or no match; when several contacts match, the id of the first row returned is used.
     */
    public static long getPersonIdFromPhoneNumber(Context context, String originalNumber) {
        long personId = -1;
        final String phone = originalNumber;

		Cursor personsCursor = null;
		if (phone != null) {
			// The number is Uri-encoded because it becomes a path segment, and characters such as
			// '#' or '/' would otherwise change the URI.
			personsCursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)), 
				new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
		}
		if (personsCursor != null) {
			try {
				if (personsCursor.getCount()>0) {
					personsCursor.moveToFirst();
			    	personId = personsCursor.getLong(0);
				}
			} finally {
				// Nulling the local after closing has no effect outside this method; the cursor is
				// closed in finally so that a failing getLong does not leave it open.
				personsCursor.close();
				personsCursor = null;
			}
		}
	    return personId;
    }

    /**
     * Works like getPersonIdFromPhoneNumber but reads the lookup key, returning null when the
     * number is null or no contact matches.
     */
    public static String getLookupKeyFromPhoneNumber(Context context, String originalNumber) {
        String lookupKey = null;
		if (originalNumber != null) {
			Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(originalNumber)), 
				new String[]{ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.getCount()>0) {
						cursor.moveToFirst();
						lookupKey = cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		}
	    return lookupKey;
    }
    
    // Returns the display name for the number, or the number itself if no contact matches
    public static String getContactDisplayNameByAddress(Context context, String number) {
    	// The encode call sits outside the try block, so only failures from the query or the
    	// cursor are caught below.
    	Uri personUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
	    Cursor cursor = null;
	    String fullName = number;
	    // Any exception from the query is swallowed, so a failed lookup also returns the number
	    // unchanged.
	    try {
		    cursor = context.getContentResolver().query(personUri, new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
		    if (cursor != null && cursor.moveToFirst()) {
		    	fullName = cursor.getString(0);
		    }
	    } catch (Exception ex) {
	    }
	    finally{
	    	
	    	if (cursor != null) {
	    		try{
	    			cursor.close();
	    		}
	    		catch(Exception e){
	    			
	    		}
		    }
	    }
	    return fullName;
    }
    /**
     * Returns the photo subdirectory URI only when a query on it yields a row, i.e. when the
     * contact has a stored photo; otherwise, or for a negative personId such as the -1 sentinel,
     * the result is null.
     */
    public static Uri getPhotoUri(Context context,long personId) {
    	Uri photo = null;
	    if (personId >= 0) {
	    	Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId);
	    	Uri photoUri = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

			Cursor cursor = context.getContentResolver().query(photoUri, 
					 		new String[] {ContactsContract.Contacts.Photo._ID}, null, null, null);
	 		if (cursor != null) {
	 			try {
	 				if (cursor.moveToFirst()) {
	 					photo = photoUri;
	 				}
	 			} finally {
	 				cursor.close();
	 			}
	 		}
	    }
    	return photo;
    }
    /**
     * Same probe as getPhotoUri(Context, long), but it returns the URI as a string and performs no
     * check for negative ids.
     */
    public static String getPhoto(Context context,long personId) {
    	Uri photo = null;
    	String photoString = null;
    	Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId);
    	photo = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

		Cursor cursor = context.getContentResolver().query(photo, 
				 		new String[] {ContactsContract.Contacts.Photo._ID}, null, null, null);
 		if (cursor != null) {
 			try {
 				if (cursor.moveToFirst()) {

 					photoString = photo.toString();
 				} 
 			} finally {
 				cursor.close();
 			}
 		} 
	    return photoString;
    }
    
    /**
     * Reads the COMPANY column of the contact's first Organization data row. It returns the empty
     * string when there is no such row; if the row exists but its company is empty, the column
     * value, which may be null, is returned instead.
     */
    public static String getCompanyNameForContactId(Context contacts, int contactId) {  
    	String companyStr = "";
    	Cursor ca = null;
    	try {
  	      	// Selection arguments are bound through '?' placeholders, so the values are never
  	      	// spliced into the SQL text.
  	      	String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
  	      	String[] orgWhereParams = new String[]{Integer.toString(contactId),
  	      	     ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };

  	      	ca = contacts.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);
  	      	if (ca.moveToFirst()) {
  		    	String company = ca.getString(ca.getColumnIndex(
  		   	    ContactsContract.CommonDataKinds.Organization.COMPANY));
  		    	companyStr = company;
  	    	}
    	} finally {
    		if (ca != null) {
    			ca.close();
    		}
    	}
      	return companyStr;
    }
    
    /**
     * Walks every Phone data row of the contact, in provider order, and returns the lowercased
     * type label of the first row whose number matches phoneNumber, or the empty string when none
     * matches.
     */
    public static String getPhoneTypeForContactId(Context contacts, long contactId, String phoneNumber) {  
    	String typeStr = "";
    	Cursor ca = null;
    	try {
  	      	String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
  	      	String[] orgWhereParams = new String[]{Long.toString(contactId),
  	      	     ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };

    		String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE};
    		
  	      	ca = contacts.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, orgWhere, orgWhereParams, null);
  	      	int typeIndex = ca.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
  	      	int numberIndex = ca.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

  	      	// Both sides go through StringUtils.cleanPhoneNumber before arePhoneNumbersTheSame, so
  	      	// the caller's number and each stored number are compared in the same normalized form.
  	      	phoneNumber = StringUtils.cleanPhoneNumber(phoneNumber);
  	      	if (ca.moveToFirst()) {
  	      		do {
  	      			String number = ca.getString(numberIndex);
  	      			number = StringUtils.cleanPhoneNumber(number);
  	      			if (StringUtils.arePhoneNumbersTheSame(phoneNumber, number)) {
  		  	      		int type = ca.getInt(typeIndex);
  		  	      		typeStr = getTypeString(contacts, type);
  		  	      		break;
  	      			}
  	      		} while (ca.moveToNext());
  	      	}
    	} finally {
    		if (ca != null) {
    			ca.close();
    		}
    	}
      	return typeStr;
    }
    
    /**
     * Ordering choices for getStarredContacts; NO_SORT leaves the order to the provider.
     */
    public enum SortType {
    	SORT_BY_NAME, SORT_BY_LAST_CONTACTED, NO_SORT
    }
    
    // The maximum number of favorite (starred) entries we want
    private static final int MAX_STARRED = 30;
    
    // The maximum number of recent entries we want
    private static final int MAX_RECENTS = 15;
    
    /**
     * Returns a Vector of ContactMatch objects, one for each of the user's "Starred" contacts.
     * @param sortType
     * @param options lookup flags passed on to ContactDBUtil
     * @return a Vector of ContactMatch
     */
    public static Vector<ContactMatch> getStarredContacts(Context context, SortType sortType, EnumSet<ContactLookupType> options) {
    	
    	// The row cap is appended to the order clause, so each branch ends with LIMIT and
    	// MAX_STARRED. For example, SORT_BY_NAME gives "display_name ASC LIMIT 30", and NO_SORT
    	// passes only "LIMIT 30".
    	String orderBy = null;
    	if (sortType == SortType.SORT_BY_NAME) {
    		orderBy = ContactsContract.Contacts.DISPLAY_NAME+" ASC LIMIT " + MAX_STARRED;
    	} else if (sortType == SortType.SORT_BY_LAST_CONTACTED) {
    		orderBy = "last_time_contacted DESC LIMIT " + MAX_STARRED;
    	} else { // NO_SORT
    		orderBy = "LIMIT " + MAX_STARRED;
    	}
    	
    	// Starred contacts are chosen by the STARRED=1 selection, and row lookup and building the
    	// matches are handed to ContactDBUtil along with the caller's options.
    	return ContactDBUtil.getContactMatches(context, null, ContactsContract.Contacts.STARRED+"=1", orderBy, options, true);
    }
    
    /**
     * Returns a Vector of Contact objects, to be used in an autocomplete scenario. Note that this
     * object may potentially be different from the return type of getRecentlyCalledContacts,
     * depending on how much metadata the caller wants.
     * @param context
     * @param maxResults the max number of results to return
     * @return a Vector of Contact objects
     */
    public static Vector<Contact> getRecentlyContactedContacts(Context context, int maxResults) {
        // Delegates with a null prefix, which the three-argument overload treats as "no filter"
        // and so queries every contact.
        return getRecentlyContactedContacts(context, null, maxResults);
    }

    
    /**
     * Returns a Vector of Contact objects, to be used in an autocomplete scenario. Note that this
     * object may potentially be different from the return type of getRecentlyCalledContacts,
     * depending on how much metadata the caller wants.
     * @param context
     * @param prefix optional name filter
     * @param maxResults
     * @return a Vector of Contact objects
     */
    public static Vector<Contact> getRecentlyContactedContacts(Context context, String prefix, int maxResults) {
        // Contacts with a non-empty display name, at least one phone number and membership in a
        // visible group are listed, most recently contacted first, and repeated display names are
        // collapsed to their first row. Any exception ends the scan silently, so the caller can
        // get a partial or empty Vector but never null.
        Cursor cur = null;
        Vector<Contact> results = new Vector<Contact>();
        // Despite its name, this set holds display names, so two contacts with the same name yield
        // only the more recently contacted one.
        HashSet<String> seenAddresses = new HashSet<String>();
     	try {
            String[] projection = new String[] {
	            ContactsContract.Contacts._ID,
	            ContactsContract.Contacts.DISPLAY_NAME,
	            ContactsContract.Contacts.LAST_TIME_CONTACTED,
            };
     	   
            Uri.Builder builder;
            // A null or blank prefix queries all contacts; otherwise the prefix becomes a path
            // segment of the filter URI, which lets the provider match names by that text.
            if (StringUtils.isNullOrWhiteSpace(prefix)) {
                builder = ContactsContract.Contacts.CONTENT_URI.buildUpon();
            }
            else {
                builder = ContactsContract.Contacts.CONTENT_FILTER_URI.buildUpon();
                builder.appendPath(prefix);
            }

            // The limit query parameter asks the provider to cap the rows; the loop below also
            // stops once maxResults contacts are kept.
            builder.appendQueryParameter("limit", Integer.toString(maxResults));
     	    		
            Uri uri = builder.build();
            
            cur = context.getContentResolver().query(
                    uri,  
                    projection, 
                    "display_name <> '' AND has_phone_number=1 AND in_visible_group=1",
                    null,
        	        ContactsContract.Contacts.LAST_TIME_CONTACTED + " DESC");

            if ((cur != null) && (cur.getCount() > 0)) {
            	if (cur.moveToFirst()) {
                    int idxId = cur.getColumnIndex(ContactsContract.Contacts._ID);
                    int idxName = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                    do {
                        long id = cur.getLong(idxId);
                        String name = cur.getString(idxName);
                        if (seenAddresses.add(name)) {
                            results.add(new Contact(id, name));
                        }                        
                    } while (cur.moveToNext() && results.size() < maxResults);
            	}
            }
        }
        catch (Exception e) {
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }
        
        return results;
    }
    
    /**
     * Retrieve the number most recently outgoing call
     * @param context
     * @return
     */
    public static String getLastOutgoingCall(Context context) {
        // Outgoing calls are scanned newest first, and the first non-null number is returned. The
        // result is null when there is no outgoing call, when every number is null, or when the
        // query throws.
        Cursor c = null;
        String address = null;
        try {
            Uri contacts = CallLog.Calls.CONTENT_URI;
            String projection[] = new String[] {
                    CallLog.Calls._ID,
                    CallLog.Calls.NUMBER
            };

            String where = CallLog.Calls.TYPE + "=" + CallLog.Calls.OUTGOING_TYPE;
            String orderBy = CallLog.Calls.DATE + " DESC";

            c = context.getContentResolver().query(
                                            contacts,  
                                            projection, 
                                            where,
                                            null,
                                            orderBy);
    
            if (c != null && c.moveToFirst()) {                
                int numberColumn = c.getColumnIndex(CallLog.Calls.NUMBER);
                do {
                    address = c.getString(numberColumn);
                    if (address != null) {
                        break;
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // Nothing to do
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        return address;
    }

    /**
     * Walks the whole call log newest first and keeps one Contact per formatted number. A number
     * is kept only when it resolves to a contact id and the call log row has a non-empty cached
     * name. Each unseen number costs a separate PhoneLookup query.
     */
    public static Vector<Contact> getRecentlyCalledContacts(Context context, int maxResults) {
        Vector<Contact> results = new Vector<Contact>();
        HashSet<String> seenAddresses = new HashSet<String>();
        Cursor c = null;
        try {
        
            Uri contacts = CallLog.Calls.CONTENT_URI;
            String projection[] = new String[] {
                    CallLog.Calls._ID,
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.CACHED_NAME,
            };

            String orderBy = CallLog.Calls.DATE + " DESC";

            c = context.getContentResolver().query(
                                            contacts,  
                                            projection, 
                                            null,
                                            null,
                                            orderBy);
    
            if (c != null && c.moveToFirst()) {                
                int numberColumn = c.getColumnIndex(CallLog.Calls.NUMBER);
                int nameColumn = c.getColumnIndex(CallLog.Calls.CACHED_NAME);

                do {
                    String address = c.getString(numberColumn);
                    String name = c.getString(nameColumn);

                    if (address != null) {
                        // Formatting first makes differently formatted copies of the same number
                        // map to one key in seenAddresses.
                        address = PhoneNumberUtils.formatNumber(address);

                        if (!seenAddresses.contains(address)) {
                            // Only keep numbers that belong to a contact in the contacts DB
                            long id = getPersonIdFromPhoneNumber(context, address);
        
                            if (id != -1) {
                                

                                // Don't show entries without names
                                if (name != null && name.length() > 0) {
                                    // The number is marked seen only when a contact is added, so a
                                    // number skipped for an empty cached name is checked again on
                                    // its older rows.
                                    seenAddresses.add(address);
                                    results.add(new Contact(id, name));
                                }
                            }
                        }
                    }
                } while (c.moveToNext() && results.size() < maxResults);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }

        return results;
    }

    /**
     * Same scheme as the call-log list, but fed from the SMS inbox, with the contact name read
     * from the contacts provider instead of a cached column.
     */
    public static Vector<Contact> getRecentlyTextedContacts(Context context, int maxResults) {
        Vector<Contact> results = new Vector<Contact>();
        HashSet<String> seenAddresses = new HashSet<String>();
        Cursor c = null;
        try {
            Uri uriSms = Uri.parse("content://sms/inbox");
            Uri.Builder builder = uriSms.buildUpon();
            // The limit caps the inbox rows read, not the contacts kept, so fewer than maxResults
            // contacts come back whenever some of those rows repeat a sender or match no contact.
            builder.appendQueryParameter("limit", Integer.toString(maxResults));
            uriSms = builder.build();
      
            ContentResolver cr = context.getContentResolver();
            // A null projection returns every column, and the address column is found by name, so
            // a missing column throws and ends the scan in the catch below.
            c = cr.query(uriSms, null , null, null, "date DESC"); 
    
            if (c != null && c.moveToFirst()) {           
                do {                                    
                    String address = c.getString(c.getColumnIndexOrThrow("address")).toString();
                    if (address != null) {

                        address = PhoneNumberUtils.formatNumber(address);

                        if (!seenAddresses.contains(address)) {
                            long id = getPersonIdFromPhoneNumber(context, address);

                            // Don't show entries without names
                            if (id != -1) {
                                // getContactFullName returns an empty string rather than null when
                                // the contact has no name, and the length check below covers that
                                // case.
                                String name = getContactFullName(id, context);
    
                                if (name != null && name.length() > 0) {
                                    seenAddresses.add(address);
                                    results.add(new Contact(id, name));
                                }
                            }
                        }
                    }
                } while (c.moveToNext() && results.size() < maxResults);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        
        return results;
    }
    
    /**
     * Call-log entry shaped as a ContactMatch, so recent calls can be shown alongside contact
     * matches; it records the date and call type of the call that created it.
     */
    public static class RecentBelvirenContact extends ContactMatch {
        public final long dateLastContacted;
        public final int callType;

        public RecentBelvirenContact(String name, long date, int callType) {
            // The super call passes a fixed 0L and null for this entry; only the name comes from
            // the call log.
            super(name, 0L, null, false);
            this.dateLastContacted = date;
            this.callType = callType;
        }
        
        /**
         * Wraps the number and its cached number type as a Phone ContactData owned by this entry.
         */
        public void addNumber(String number, int type) {
            addPhone(new ContactData(this, ContactData.Kind.Phone, number, type));            
        }
    };

    /**
     * Returns a Vector of ContactMatch objects, one for each of the user's "Recent" contacts
     * from the call log, at most MAX_RECENTS.
     * @return a Vector of ContactMatch
     */
    public static Vector<ContactMatch> getRecentlyCalledContacts(Context context) {
        // Reads at most MAX_RECENTS call-log rows, newest first, and returns one entry per
        // distinct name, using the formatted number as the name when the cached name is blank.
        // Exceptions end the scan silently, so the Vector may be partial or empty.
        Vector<ContactMatch> results = new Vector<ContactMatch>();
     	Cursor c = null;
        try {
            Uri contacts = CallLog.Calls.CONTENT_URI;
            String projection[] = new String[] {
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.CACHED_NAME,
                    CallLog.Calls.DATE,
                    CallLog.Calls.TYPE,
                    CallLog.Calls.CACHED_NUMBER_TYPE,
            };

            // The LIMIT clause caps the rows read at MAX_RECENTS, so with repeated callers the
            // result holds fewer than MAX_RECENTS entries.
            String orderBy = CallLog.Calls.DATE + " DESC LIMIT " + MAX_RECENTS;

            c = context.getContentResolver().query(
                                            contacts,  
                                            projection, 
                                            null,
                                            null,
                                            orderBy);
    
            if (c != null && c.moveToFirst()) {
                int numContacts = 0;
                // Keyed by the display name chosen below, so the table is what merges repeated
                // calls into a single entry.
                Hashtable<String, RecentBelvirenContact> contactTable = new Hashtable<String, RecentBelvirenContact>(MAX_RECENTS);

                int nameColumn = c.getColumnIndex(CallLog.Calls.CACHED_NAME);
                int numberColumn = c.getColumnIndex(CallLog.Calls.NUMBER);
                int dateColumn = c.getColumnIndex(CallLog.Calls.DATE);
                int typeColumn = c.getColumnIndex(CallLog.Calls.TYPE);     
                int cachedNumberTypeColumn = c.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);     


                do {
                    String name = c.getString(nameColumn);
                    long date = c.getLong(dateColumn);
                    int type = c.getInt(typeColumn);     
                    String number = c.getString(numberColumn);                         
                    int nType = c.getInt(cachedNumberTypeColumn);
                    if (StringUtils.isNullOrWhiteSpace(name)) {
                        // Unknown callers are keyed by their formatted number, so repeated calls
                        // from one unnamed number also collapse into one entry.
                        name = PhoneNumberUtils.formatNumber(number);
                    }

                    // Only the first, newest row for a name creates an entry; later rows for that
                    // name are skipped, so the entry keeps only that call's date, type and number.
                    RecentBelvirenContact vc = contactTable.get(name);
                    if (vc == null) {
                        vc = new RecentBelvirenContact(name, date, type);
                        vc.addNumber(number, nType);
                        contactTable.put(name, vc);
                        results.add(vc);

                        numContacts++;
                    }

                    
                } while (c.moveToNext() && numContacts < MAX_RECENTS);
            }
        } catch (Exception e) {
            // Nothing to do
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }

        return results;
     }

}
