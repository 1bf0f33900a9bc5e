/*
 * Finds the best contact for a spoken name. It queries the Android contacts provider for phone or
 * email rows whose display name has a word starting with any input word. The rows are grouped into
 * one contact per contact id, and each row becomes a detail with a score boost. Every contact is
 * then handed to the inherited sorter, which picks the top choice. The action type chooses the
 * table: email uses the email URI, while call and sms use the phone URI limited to non-null data.
 * The factory methods supply the Android sorted list and sort algorithm the base class uses.
 */
package com.belviren.client.android.core.contacts;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.belviren.client.core.contacts.ContactDetail;
import com.belviren.client.core.contacts.ContactsMatcher;
import com.belviren.client.core.contacts.ContactsMatcherListener;
import com.belviren.client.core.contacts.SortedContactList;
import com.belviren.client.core.contacts.BelvirenContact;
import com.belviren.client.core.logging.LogServerMgr;
import com.belviren.client.core.logging.Logger;
import com.belviren.client.core.util.SortAlgorithm;

import java.util.Enumeration;
import java.util.Hashtable;

public class AndroidContactsMatcher extends ContactsMatcher {
	private static final int MIN_PARTIAL_WORD_LEN = 0; // 0 disables partial word matching
	/**
	 * Used for managedQuery, so the returned cursor is managed by this activity.
	 */
	private Activity m_parentActivity;

	private static Logger log = Logger
			.getLogger(AndroidContactsMatcher.class);

	public AndroidContactsMatcher(ContactsMatcherListener listener,
			Activity parentActivity) {
		super(listener);
		m_parentActivity = parentActivity;
	}

	/**
	 * Returns newly instantiated SortedContactList object
	 */
	@Override
	protected SortedContactList getNewSortedContactList() {
		return new AndroidSortedContactList();
	}

	/**
	 * Returns newly instantiated SortAlgorithm object
	 */
	@Override
	protected SortAlgorithm getNewSortAlgorithm() {
		return new AndroidSortAlgorithm();
	}

	/**
	 * Returns null when the query throws SQLiteException; otherwise returns the sorter's pick,
	 * which can itself be null.
	 */
	@Override
	protected BelvirenContact handleStartSearch(String matchThis) {
		// A null value queries with no filter; for email it stays null unless name words add a
		// clause.
		String whereString = null;
		String namePrefix = "display_name";

		String idColumnName = null;
		Uri contacts = null;
		String belvirenKeyColumnName = null;
		String idColName = null;

		if (m_actionType.equals("email")) {
			contacts = Email.CONTENT_URI;
			belvirenKeyColumnName = Email.TYPE;
			idColumnName = Email.DATA;
			idColName = "contact_id";

		} else if (m_actionType.equals("call") || m_actionType.equals("sms")) {
			contacts = Phone.CONTENT_URI;
			belvirenKeyColumnName = Phone.TYPE;
			idColumnName = Phone.DATA;
			idColName = "contact_id";

			// Only phone queries filter on non-null data; email queries carry no base clause.
			whereString = Phone.DATA + " is not NULL";
		}
		
		String [] matchThisWords = null;
		if (matchThis != null) {
			// Splitting on single spaces gives empty strings for doubled spaces, and the length
			// check below skips them.
			matchThisWords = matchThis.split(" ");
			String nameWhere = null;
			boolean areNamesValid = false;
			// create a partial match clause for names
			for (int i = 0; i < matchThisWords.length; i++) {
				// maintain the database protection
				String matchThisWord = matchThisWords[i].replace("'", "''");
				if (matchThisWord.length() > 0) {
					if (areNamesValid == false)
					{
						areNamesValid = true;
						// For the word Ann this gives display_name LIKE 'Ann%' OR display_name
						// LIKE '% Ann%', so the clause matches a name that starts with Ann or has
						// a later word starting with Ann.
						nameWhere = namePrefix + " LIKE \'" + matchThisWord
								+ "%\'" + " OR " + namePrefix + " LIKE \'% "
								+ matchThisWord + "%\'";
					} else {
						// add to the list
						nameWhere = nameWhere + " OR " + namePrefix
								+ " LIKE \'" + matchThisWord + "%\'" + " OR "
								+ namePrefix + " LIKE \'% " + matchThisWord
								+ "%\'";
					}
				} else if (MIN_PARTIAL_WORD_LEN > 0 && matchThisWord.length() > MIN_PARTIAL_WORD_LEN) {
					if (areNamesValid == false) {
						areNamesValid = true;
						nameWhere = namePrefix + " LIKE \'" + matchThisWord
								+ " %\'" + " OR " + namePrefix + " LIKE \'% "
								+ matchThisWord + "\'" + " OR " + namePrefix
								+ " LIKE \'% " + matchThisWord + " %\'";
					} else {
						// add to the list
						nameWhere = nameWhere + " OR " + namePrefix
								+ " LIKE \'" + matchThisWord + " %\'" + " OR "
								+ namePrefix + " LIKE \'% " + matchThisWord
								+ "\'" + " OR " + namePrefix + " LIKE \'% "
								+ matchThisWord + " %\'";

					}
				}
			}
			if (nameWhere != null) {
				if (whereString == null) {
					whereString = nameWhere;
				} else {
					// The word clauses are ORed together and wrapped in parentheses, so for phones
					// the result is Phone.DATA is not NULL AND (…), and no OR escapes the non-null
					// test.
					whereString = whereString + " AND (" + nameWhere + ")";
				}
			}
		}
		
		if (LogServerMgr.isEnabled())
		{
			LogServerMgr.addToLogString("Android Contact Match.  WhereString: " + whereString);
		}

		// Column order does not matter, because each index below is looked up by name.
		String[] projectionMatch = new String[] { idColName,
				"display_name", idColumnName, belvirenKeyColumnName };

		Cursor cur = null;

		try {
			cur = m_parentActivity
					.managedQuery(contacts, projectionMatch, whereString, null, null);
			log.debug("done calling query ");
		} catch (SQLiteException s) {
			log.error("CON1", s.toString());
			return null;
		}

		// The count is the number of rows, not contacts, since one contact can have several rows;
		// a null cursor counts as 0.
		m_contactSorter.initialize(cur == null ? 0 : cur.getCount(), matchThisWords, m_phoneTypes,
				m_emailTypes, 10.0f, m_mru, m_actionType);

		// -1 matches no phone or email type, so only sms gets the preferred-type boost.
		int preferredType = -1;
		if (m_actionType.equals("sms")) {
			preferredType = Phone.TYPE_MOBILE;
		}

		int numContactsAdded = 0;
		if (cur != null) {
			if (cur.moveToFirst()) {
				Hashtable contactsTable = new Hashtable(100); // table to help
																// match entries
																// for one
																// contact

				int nameIndex = cur.getColumnIndex(namePrefix);
				int idIndex = cur.getColumnIndex(idColumnName);
				int typeIndex = cur.getColumnIndex(belvirenKeyColumnName);
				int cidIndex = cur.getColumnIndex(idColName);

				do {
					String contactName = cur.getString(nameIndex);
					int type = cur.getInt(typeIndex);
					String dataStr = cur.getString(idIndex);
					int contactID = cur.getInt(cidIndex);
					// Rows are logged only while fewer than five distinct contacts have been
					// created.
					if (numContactsAdded < 5 && LogServerMgr.isEnabled())
					{
						LogServerMgr.addToLogString("got: name=" + contactName + " data=" + dataStr + " ID " + contactID + " type " + type);
					}					

					// first check if we've seen this contact before, if so, then lets add to them...
					BelvirenContact currContact = (BelvirenContact) contactsTable.get(new Integer(contactID));
					// Keying the table on contact id makes several numbers or addresses of one
					// person into details of one contact, so numContactsAdded counts contacts, not
					// rows.
					if (currContact == null) { // create a new contact
						currContact = new ComparableBelvirenContact(contactName,
								null);
						currContact.setId(contactID);
						contactsTable.put(new Integer(contactID), currContact);

						numContactsAdded++;
					}

					// Example: for sms, a mobile number whose type is also in m_phoneTypes scores
					// 0.90 + 0.99 + 0.006 = 1.896, while a home number that is neither preferred
					// nor listed scores 0.004.
					float scoreBoost = 0.0f;

					if (type == preferredType) {
						scoreBoost += 0.90f;
						
					}

					if (m_phoneTypes != null) {
						for (int i = 0; i < m_phoneTypes.length; i++) {
							if (m_phoneTypes[i] == type) {
								scoreBoost += 0.99f;
								// Stops at the first match, so a type listed twice in m_phoneTypes
								// adds 0.99 only once.
								break;
							}
						}
					}

					/* stronger scores for the most common types of phone numbers */
					if (type == Phone.TYPE_MOBILE) {
						scoreBoost += 0.006f;
					}
					if (type == Phone.TYPE_WORK) {
						scoreBoost += 0.005f;
					}
					if (type == Phone.TYPE_HOME) {
						scoreBoost += 0.004f;
					}

					currContact
							.addDetail(new ContactDetail(dataStr, type, scoreBoost));
					
				} while (cur.moveToNext());

				// iterate through the hashtable
				Enumeration vce = contactsTable.elements();
				// Contacts reach the sorter only after every row has been read, so each one
				// arrives with all of its details.
				while (vce.hasMoreElements()) {
					BelvirenContact vc = (BelvirenContact) vce.nextElement();
					
					m_contactSorter.add(vc);
				}
			}

			// Reached even when the cursor had no rows, so the cursor is closed in that case too.
			cur.close();
		}

		log.info("numContacts found: " + numContactsAdded);

		// now just start the sort process to find the top choice:
		BelvirenContact topchoice = m_contactSorter.startSort();

		// Adds the counts and the top name after the per-row lines, then sends the whole log
		// string to the server.
		if (LogServerMgr.isEnabled())
		{
			LogServerMgr.addToLogString("numContacts found: " + numContactsAdded);

			if (topchoice != null)
				LogServerMgr.addToLogString("topChoice: " + topchoice.getName());

			LogServerMgr.sendToServer();
		}
		return topchoice;
	}

}
