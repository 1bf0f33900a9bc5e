/*
 * Reads the Android contacts provider to build ContactMatch objects with their names, phones,
 * emails and Facebook entries. getContactMatches works in up to three phases. First, one Data
 * query gathers name, nickname and organization rows into one ContactMatch per contact ID and
 * records raw contact IDs. Then queries for each raw contact attach phones and emails, and others
 * attach Facebook entries. A Hashtable keyed by contact ID links the phases. Query text becomes
 * LIKE clauses through augmentWords and getDisplayNameWhereClause, and a Monitor lets another
 * thread abandon the scan.
 */
package com.belviren.client.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.belviren.client.mru.MRU;
import com.belviren.client.settings.Settings;

import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Database util class for SQL queries into contacts database
 */
public class ContactDBUtil
{
	// Not used at this time.
	private static final int MIN_PARTIAL_WORD_LEN = 0;

	
	/**
	 * Reads every visible email row with the contact's lookup key and wraps each address and its
	 * provider type code in an Email-kind ContactData; a contact with no rows yields an empty
	 * vector.
	 */
	public static Vector<ContactData> getEmailData(
			ContentResolver resolver, ContactMatch contact) {
		
		Vector<ContactData> data = new Vector<ContactData>();
		
		Uri dataUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
		String [] projection = {
				ContactsContract.CommonDataKinds.Email.DATA,
				ContactsContract.CommonDataKinds.Email.TYPE};
		// The lookup key is bound as a selection argument, while the mime type is a provider
		// constant written straight into the clause.
		String where =
			ContactsContract.CommonDataKinds.Email.LOOKUP_KEY +
			"=? AND " +
			ContactsContract.CommonDataKinds.Email.MIMETYPE + " ='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "' AND " +
			ContactsContract.CommonDataKinds.Email.IN_VISIBLE_GROUP + "=1";
		
		Cursor c = resolver.query(dataUri, projection, where, new String[] {String.valueOf(contact.lookupKey)}, null);
		
		if (c.moveToFirst()) {
			// The column indexes are resolved once from the projection and reused for every row.
			int iData = c.getColumnIndex(projection[0]);
			int iType = c.getColumnIndex(projection[1]);

			do {
				String address = c.getString(iData);
				int type = c.getInt(iType);
				data.add(new ContactData(contact, ContactData.Kind.Email,address,type));
			}while (c.moveToNext());
		}
		c.close();
		
		return data;
	}
	
	/**
	 * Uses the same query shape as getEmailData against the phone table, producing Phone-kind
	 * entries from NUMBER and TYPE.
	 */
	public static Vector<ContactData> getPhoneData(
			ContentResolver resolver, ContactMatch contact) {
		
		Vector<ContactData> data = new Vector<ContactData>();
		
		Uri dataUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String [] projection = {
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE};
		String where =
			ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY +
			"=? AND " +
			ContactsContract.CommonDataKinds.Phone.MIMETYPE + " ='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND " +
			ContactsContract.CommonDataKinds.Phone.IN_VISIBLE_GROUP + "=1";
		
		Cursor c = resolver.query(dataUri, projection, where, new String[] {String.valueOf(contact.lookupKey)}, null);
		
		if (c.moveToFirst()) {
			int iData = c.getColumnIndex(projection[0]);
			int iType = c.getColumnIndex(projection[1]);

			do {
				String address = c.getString(iData);
				int type = c.getInt(iType);
				data.add(new ContactData(contact, ContactData.Kind.Phone,address,type));
			}while (c.moveToNext());
		}
		c.close();
		
		return data;
	}
	
	public static Vector<ContactData> getSocialData(
			ContentResolver resolver, ContactMatch contact) {
		
		return new Vector<ContactData>();
	}
	
	
	/**
	 * Collects a contact's visible names in two passes, structured-name display names first and
	 * then nicknames. Null or empty values are skipped, but a name present in both passes is kept
	 * twice.
	 */
	public static Vector<String> getNames(ContentResolver resolver, String lookupKey) {
		Vector<String> names = new Vector<String>();
		String[] proj = {StructuredName.DISPLAY_NAME}; 
		String where =
			StructuredName.LOOKUP_KEY + "=? AND "+
			StructuredName.MIMETYPE + "='" + StructuredName.CONTENT_ITEM_TYPE+"'" + " AND " +
			StructuredName.IN_VISIBLE_GROUP + "=1";
		Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, proj, where, new String[] {String.valueOf(lookupKey)}, null);
		
		if (c.moveToFirst()) {
			do {
				String name = c.getString(c.getColumnIndex(StructuredName.DISPLAY_NAME));
				if (name != null && name.length() > 0) {
					names.add(name);
				}
				
			} while (c.moveToNext());
		}
		c.close();

		String[] proj1 = {Nickname.NAME}; 
		where =
			Nickname.LOOKUP_KEY + "=? AND "+
			Nickname.MIMETYPE + "='" + Nickname.CONTENT_ITEM_TYPE+"'" + " AND " +
			Nickname.IN_VISIBLE_GROUP + "=1";
		c = resolver.query(ContactsContract.Data.CONTENT_URI, proj1, where, new String[] {String.valueOf(lookupKey)}, null);
		
		if (c.moveToFirst()) {
			do {
				String name = c.getString(c.getColumnIndex(Nickname.NAME));
				if (name != null && name.length() > 0) {
					names.add(name);
				}
				
			} while (c.moveToNext());
		}
		c.close();
		
		return names;

	}
	
	
	
	
	/**
	 * Builds an OR chain with two LIKE tests per non-empty word: the column starts with the word,
	 * or a space is followed by the word, so any space-separated token that begins with it
	 * matches. For words Ann and O'Neil on data1, the result is data1 LIKE 'Ann%' OR data1 LIKE '%
	 * Ann%' OR data1 LIKE 'O''Neil%' OR data1 LIKE '% O''Neil%'. The result is null when words is
	 * null or empty or holds only empty strings.
	 */
	public static String getDisplayNameWhereClause(
			List<String> words, String columnName)
	{
		String dispNameWhere = null;
		
		if (words != null && words.size() != 0) {

			boolean anyOutput = false;
			Iterator<String> it = words.iterator();
			while (it.hasNext()) {
				// must escape single quote char ' by doubling it
				// otherwise we get SQL syntax error
				String word = it.next().replace("'", "''");;
				if (word.length() > 0) {
					// anyOutput marks the first term, which takes no leading OR.
					if (!anyOutput) {
						anyOutput = true;
						dispNameWhere = 
							   columnName + " LIKE '"+word+"%'" + " OR " +
							   columnName + " LIKE '% "+word+"%'" ;
					} else {
						dispNameWhere += 
						   " OR " +
						   columnName + " LIKE '"+word+"%'" + " OR " +
						   columnName + " LIKE '% "+word+"%'" ;
					}
				} else if (word.length() > 0) {
					if (!anyOutput) {
						anyOutput = true;
						dispNameWhere = 
							   columnName + " LIKE '"+word+" %'" + " OR " +
							   columnName + " LIKE '% "+word+"'" + " OR " +
							   columnName + " LIKE '% "+word+" %'" ;
					} else {
						dispNameWhere +=
							   " OR " +
							   columnName + " LIKE '"+word+" %'" + " OR " +
							   columnName + " LIKE '% "+word+"'" + " OR " +
							   columnName + " LIKE '% "+word+" %'" ;
					}
				}
			}					
		}
		return dispNameWhere;
	}
	
	/**
	 * For each recent contact, this computes base scores with no query, then adds MRU-based scores
	 * for the requested type, and only then sorts the contact's details.
	 */
	public static Vector<ContactMatch> getRecentlyContactedContactsWithDetailsSorted(
			Context context, int limit, boolean matchOnlyStarred, ContactType type) {
		
		Vector<ContactMatch> matches = getRecentlyContactedContacts(
				context, limit, matchOnlyStarred, type.getLookupTypes());
		
		MRU mru = MRU.getMRU();
		for (ContactMatch c : matches) {
			c.computeScores(0, null);
			c.computeMRUScoresForData(mru, type);
			c.sortDetails();
		}
		
		return matches;
	}
	
	public static Vector<ContactMatch> getRecentlyContactedContacts(
			Context context, int limit, boolean matchOnlyStarred, EnumSet<ContactLookupType> searchTypes) {

		// The newest contact time comes first. The LIMIT rides on the sort-order string handed to
		// the provider, and it counts Data rows, so a contact with several name rows uses up
		// several of them.
		String orderBy = Contacts.LAST_TIME_CONTACTED + " DESC";
		if (limit > 0)
			orderBy += " LIMIT " + limit;
		
		String where = null;
		if (matchOnlyStarred)
			where = Contacts.STARRED + "=1";
		
		// A null query with showOnlyVisible true keeps only visible name, nickname and
		// organization rows, starred ones only when asked.
		return getContactMatches(context, null, where, orderBy, searchTypes, true);
	}
	
	public static Vector<ContactMatch> getContactMatches(
			Context context, String query, EnumSet<ContactLookupType> searchTypes, boolean forPhone) {
		
		// This form adds no extra filter or order, includes hidden rows, and uses a fresh Monitor;
		// forPhone is passed through.
		return getContactMatches(context, query, null, null, searchTypes, false, null, forPhone);
	}
	
	public static Vector<ContactMatch> getContactMatches(
			Context context, String query,
			String where, String orderBy, EnumSet<ContactLookupType> searchTypes, boolean showOnlyVisible) {
		
		// Here forPhone is false, so matches without data are dropped from the result.
		return getContactMatches(context, query, where, orderBy, searchTypes, showOnlyVisible, null,false);	
	}
	
	/**
	 * Returns the matches for the query, or null if monitor.stop is set during any phase. A failed
	 * or empty name query yields an empty vector. With forPhone, matches whose containsData is
	 * false are still returned.
	 */
	public static Vector<ContactMatch> getContactMatches(
			Context context, String query,
			String where, String orderBy,
			EnumSet<ContactLookupType> searchTypes, boolean showOnlyVisible, 
			Monitor monitor,boolean forPhone ) {
		// extraWhere keeps the caller's filter, because where is rebuilt below and then ANDed with
		// it.
		String		extraWhere = where;
		Cursor 		c = null;
		int			count = 0;
		boolean		foundPotentialMatches = false;
		String		mimeWhere;
		Uri			lookupUri = ContactsContract.Data.CONTENT_URI;
		Hashtable<Long, ContactMatch> 	matchTable = new Hashtable<Long, ContactMatch>();
		Vector<ContactMatch>			matches = new Vector<ContactMatch>();
		
		// An ID is added once per matching name row, so a raw contact with several such rows
		// appears, and is queried below, that many times.
		Vector<Long>	rawContactIDs = new Vector<Long>();
		
		if (monitor == null)
			monitor = new Monitor();

		{
			// StructuredName.DISPLAY_NAME is the DATA1 column, which for these three row kinds
			// holds the name, nickname or company text being matched.
			String[] proj = {
					Data.CONTACT_ID
					,Data.RAW_CONTACT_ID 
					,Data.LOOKUP_KEY
					,Contacts.DISPLAY_NAME
					,Contacts.STARRED
					,ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME // all name, nickname and organization rows
				};
			
			mimeWhere = 
				ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE+"'" +
				" OR " +
				ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE+"'" +
				" OR " +
				ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE+"'"
				;
			
			// A query of only whitespace counts as no query, so every name-type row passes,
			// subject to the other filters.
			if (query != null && query.trim().length() > 0) {
				// before constructing query to find names in the query,
				// we need to add spaces in between individual Hanzi characters
				// because our API considers them as words for a lookup
				
				final HashSet <Character.UnicodeBlock> chineseUnicodeBlocks = new HashSet <Character.UnicodeBlock>(){};
			    
			    chineseUnicodeBlocks.add(Character.UnicodeBlock.CJK_COMPATIBILITY);
			    chineseUnicodeBlocks.add(Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS);
			    chineseUnicodeBlocks.add(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS);
			    chineseUnicodeBlocks.add(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT);
			    chineseUnicodeBlocks.add(Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT);
			    chineseUnicodeBlocks.add(Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION);
			    chineseUnicodeBlocks.add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS);
			    chineseUnicodeBlocks.add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A);
			    chineseUnicodeBlocks.add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B);
			    chineseUnicodeBlocks.add(Character.UnicodeBlock.KANGXI_RADICALS);
			    chineseUnicodeBlocks.add(Character.UnicodeBlock.IDEOGRAPHIC_DESCRIPTION_CHARACTERS);

				String newQuery = "";
				
				for (int i=0;i<query.length();i++) {
					//if HanZi, need to add space after the character
					if (chineseUnicodeBlocks.contains(Character.UnicodeBlock.of(query.charAt(i)))){
						newQuery += query.substring(i,i+1);
						newQuery += " ";
					}
					else{
						newQuery += query.substring(i,i+1);
					}
				}	

				// The query is split on runs of spaces, and the words are replaced by the
				// contact-cased names that augmentWords finds for them.
				List<String> words = augmentWords(newQuery.trim().split(" +"));
				
				// The name test is later bracketed and ANDed with the mime filter, so its many ORs
				// cannot widen the mime condition.
				String nameWhere = 
					getDisplayNameWhereClause(words, ContactsContract.Data.DATA1)
					+ " OR " +
					getDisplayNameWhereClause(words, ContactsContract.Data.DATA1)
					+ " OR " +
					getDisplayNameWhereClause(words, ContactsContract.Data.DATA1)
				;
	
				where = "(" + nameWhere + ") AND (" + mimeWhere + ")";
			} else {
			
				where = "(" + mimeWhere + ")";
			}
			
			// This clause and the caller's filter are each parenthesised and ANDed after the name
			// and mime test.
			if (showOnlyVisible) {
				where += " AND (" + Data.IN_VISIBLE_GROUP + "=1)";
			}
	
			if (extraWhere != null && extraWhere.length() > 0) {
				where = where + " AND (" + extraWhere + ")";
			}
	
			try {
				// A SQLiteException leaves c null, so foundPotentialMatches stays false, the later
				// phases are skipped, and an empty vector is returned.
				c = context.getContentResolver().query(lookupUri, proj, where, null, orderBy);
			} catch (SQLiteException e) {
			}
			
			if (c != null) {
				if (c.moveToFirst()) {
					int colIndexData1;
					foundPotentialMatches = true;
					
					int colIndexRawContactID = c.getColumnIndex(Data.RAW_CONTACT_ID);
					int colIndexContactID = c.getColumnIndex(Data.CONTACT_ID);
					int colIndexLookupKey = c.getColumnIndex(Data.LOOKUP_KEY);
					int colIndexName = c.getColumnIndex(Contacts.DISPLAY_NAME);
					int colIndexStarred = c.getColumnIndex(Contacts.STARRED);
					colIndexData1 = c.getColumnIndex(Data.DATA1);
					
					do {
						// This check runs before every row, and the cursor is closed before null
						// is returned.
						if (monitor.stop) {
							c.close();
							return null;
						}
						
						long contactID = c.getLong(colIndexContactID);
						// The first row for a contact builds the ContactMatch from contact-level
						// columns; later rows for the same contact only add their DATA1 text as
						// another name.
						ContactMatch match = matchTable.get(contactID);
						if (match != null) {
							String data = c.getString(colIndexData1);
							match.addExtraName(data);
						} else {
							//
							// fill in the new ContactMatch object
							//
							String lookupKey = c.getString(colIndexLookupKey);
							String name = c.getString(colIndexName);
							int starred = c.getInt(colIndexStarred);
							
							match = new ContactMatch(name, contactID, lookupKey, starred == 1);
							
							matchTable.put(contactID, match);
							
							//
							// put the first "extra name" which is usually the same as the display name
							//
							String data = c.getString(colIndexData1);
							match.addExtraName(data);
							
						}
						
						rawContactIDs.add(c.getLong(colIndexRawContactID));
					
					} while (c.moveToNext());
				}
			
				if (c != null) {
					c.close();
				}
			}
		}
		
		//
		// find all the phones and emails
		//
		if ((searchTypes.contains(ContactLookupType.PHONE_NUMBER) ||
				searchTypes.contains(ContactLookupType.EMAIL_ADDRESS)) &&
				foundPotentialMatches) {
			
			// In Phone and Email rows, DATA1 holds the number or address and DATA2 holds the type
			// code.
			String[] proj = {
					Data.CONTACT_ID
					,Data.DATA1
					,Data.DATA2
					,Data.MIMETYPE 
			};
			// mimeWhere is reused here and rebuilt as an OR over only the requested kinds, so the
			// entity rows returned are limited to phones, emails, or both.
			mimeWhere = "";
			
			if (searchTypes.contains(ContactLookupType.PHONE_NUMBER)) {
				if (mimeWhere.length() > 0) {
					mimeWhere += " OR ";
				}
				mimeWhere += ( "mimetype='" + Phone.CONTENT_ITEM_TYPE+"'" );
			}

			if (searchTypes.contains(ContactLookupType.EMAIL_ADDRESS)) {
				if (mimeWhere.length() > 0) {
					mimeWhere += " OR ";
				}
				mimeWhere += ( "mimetype='" + Email.CONTENT_ITEM_TYPE+"'" );
			}

			boolean firstTime = true; 
			int colIndexContactID = 0;
			int colIndexData1 = 0;
			int colIndexData2 = 0; 
			int colMime = 0;
			// Each raw contact's entity directory is queried on its own. Column indexes are read
			// from the first non-empty cursor and reused, because every cursor shares this
			// projection.
			for (Long l : rawContactIDs) {
				if (monitor.stop) {
					// Returning here leaves no cursor open, since the previous one was closed at
					// the end of the last pass.
					return null;
				}
				
				Uri rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, l);
				Uri entityUri = Uri.withAppendedPath(rawContactUri, RawContacts.Entity.CONTENT_DIRECTORY);
				c = context.getContentResolver().query(entityUri, proj, mimeWhere, null, null);
				

				if (c != null && c.moveToFirst()) {
					
					if (firstTime) {
						colIndexContactID = c.getColumnIndex(Contacts.Entity.CONTACT_ID);
						colIndexData1 = c.getColumnIndex(Data.DATA1);
						colIndexData2 = c.getColumnIndex(Data.DATA2);
						colMime = c.getColumnIndex(Data.MIMETYPE);
						firstTime = false;
					}
					// All rows of one raw contact belong to the same contact, so its ID is read
					// once and its match comes from the table built in the first phase.
					long contactID = c.getLong(colIndexContactID);
					ContactMatch match = matchTable.get(contactID);

					do {

						String data = c.getString(colIndexData1);
						int	type = c.getInt(colIndexData2);
						
						String mime = c.getString(colMime); 
						ContactData cdata = null;
						// Only Phone and Email rows become ContactData and are attached to the
						// match under their own kind.
						if (mime.equals(Phone.CONTENT_ITEM_TYPE)) {
							cdata = new ContactData(match, ContactData.Kind.Phone, data, type);
							match.addPhone(cdata);
						} else if (mime.equals(Email.CONTENT_ITEM_TYPE)) {
							cdata = new ContactData(match, ContactData.Kind.Email, data, type);
							match.addEmail(cdata);
						}
						
						++count;
					} while (c.moveToNext());
				}

				if (c != null) {
					c.close();
				}

			}
		}
				
		
		//
		// find all the Social network accounts and their usernames
		//
		if (searchTypes.contains(ContactLookupType.SOCIAL_NETWORK) &&
				foundPotentialMatches) {
			// This phase runs only when a Facebook account exists on the device.
			String []facebookAccountTypeAndName = getFacebookAccountTypeAndName(context);
			if(facebookAccountTypeAndName != null) {
				// if we have fb account on the phone:
				String[] proj = {
						RawContacts.CONTACT_ID					
						,RawContacts.SOURCE_ID
				};
				// The account name and type become query parameters, so the provider returns only
				// that account's raw contacts; each collected raw ID is then looked up by _ID.
				Uri rawContactUri = RawContacts.CONTENT_URI.buildUpon()
				.appendQueryParameter(
						RawContacts.ACCOUNT_NAME,
						facebookAccountTypeAndName[1])
				.appendQueryParameter(
						RawContacts.ACCOUNT_TYPE,
						facebookAccountTypeAndName[0])
				.build();
				
				boolean firstTime = true;
				int colContactID=0 , colSourceID=0;
				for (Long l : rawContactIDs){
					if (monitor.stop){
						return null;
					}
					
					where = RawContacts._ID + "=" + l;
					c = context.getContentResolver().query(rawContactUri, proj, where, null, null);
					
					if (c!=null && c.moveToFirst()) {
						
						if (firstTime) {
							colContactID = c.getColumnIndex(Contacts.Entity.CONTACT_ID);
							colSourceID = c.getColumnIndex(RawContacts.SOURCE_ID);
							firstTime = false;
						}
						long contactID = c.getLong(colContactID);
						String sourceData = c.getString(colSourceID);
						ContactMatch match = matchTable.get(contactID);
						// An empty or missing SOURCE_ID falls back to the literal facebook, so the
						// entry still carries data.
						if(sourceData == null || sourceData.length() == 0 ) {
							sourceData = "facebook";
						}
						ContactData cdata = new ContactData(match , ContactData.Kind.Facebook, sourceData, ContactConstants.SOCIAL_TYPE_FACEBOOK);
						match.addSocial(cdata);
						++count;
					}
					if (c != null) {
						c.close();
					}
				}
			}
		}
		//
		// at this point we have match/contactIDs with emails, phones and names populated
		//
		
		// now build the output vector
		if (!searchTypes.isEmpty()) {
			// An empty searchTypes set yields an empty vector. The result follows the Hashtable's
			// enumeration order, not the cursor's orderBy, though orderBy with LIMIT still decides
			// which rows are read.
			for (Enumeration<ContactMatch> tempMatches = matchTable.elements(); tempMatches.hasMoreElements(); ) {
				ContactMatch match = tempMatches.nextElement();
				
				if (!forPhone&&!match.containsData) {
					continue;
				}
				matches.add(match);
			}
		}
		 
		return matches;
	}

	/**
	 * Adds any similar contact list names to the previously parsed user utterance from user name was recognized.
	 * 
	 * @param rawWords the words of the utterance
	 * @return the contact-cased names that contain any of the given words
	 */
	public static List<String> augmentWords(String[] rawWords) {
		// Each raw word is lowercased and quoted, so regex characters match literally, then tested
		// as a substring against every key of Settings.contactCasing; each hit adds that key's
		// mapped value. The raw words are not added, so a word that matches no key contributes
		// nothing, and a key hit by two words appears twice. For example, the word Jo against keys
		// john and joanne adds both mapped values.
		List<String> words = new LinkedList<String>();
		for (String word : rawWords) {
			// The pattern is compiled once per word and reused across all keys.
			Pattern wordPattern = Pattern.compile(".*" + Pattern.quote(word.toLowerCase()) + ".*");
			for (String contact : Settings.contactCasing.keySet()) {
				Matcher contactMatcher = wordPattern.matcher(contact);
				
				if (contactMatcher.matches()) {
					words.add(Settings.contactCasing.get(contact));
				}
			}
		}
		return words;
	}
	
	/**
	 * Returns the type and name of the first Facebook account on the device, or null if there is none.
	 */
	public static String[] getFacebookAccountTypeAndName(Context context){
		AccountManager manager = AccountManager.get(context); 
		Account[] accounts = manager.getAccounts();
		for (Account account : accounts) { 
			// Account types are matched on the substring facebook regardless of case. Element 0 is
			// the type and element 1 the name, the order the social phase of getContactMatches
			// reads them in.
			if(account.type != null && account.type.toLowerCase().contains("facebook")) {
				return new String[]{account.type, account.name};
			}
		}
		
		return null;
	}
	
	/**
	 * A shared cancellation flag: another thread sets stop, and volatile makes that write visible
	 * to the scanning thread, which checks it on every name row and every raw contact.
	 */
	public final static class Monitor {
		public volatile boolean stop;
		
		public Monitor() {
			stop = false;
		}
	}
}
