package com.belviren.client.lmtt;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.belviren.client.lmtt.LMTTServiceManager.LMTTStatus;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles one intent at a time on a worker thread. Actions other than the three below are ignored.
 */
public class LMTTService extends IntentService {
	public static final String EXTRA_RETRY_NUM = "com.belviren.client.lmtt.EXTRA_RETRY_NUM";
	public static final String ACTION_UPDATE_ALL = "com.belviren.client.lmtt.ACTION_UPDATE_ALL";
	public static final String ACTION_UPDATE_ALL_FORCE_FULL_RESYNC = "com.belviren.client.lmtt.ACTION_UPDATE_ALL_FORCE_FULL_RESYNC";
	public static final String ACTION_LANGUAGE_CHANGED = "com.belviren.client.lmtt.ACTION_LANGUAGE_CHANGED";

	public LMTTService() {
		super("LMTTService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		// A first attempt has 0; retryFailedLMTT increments it for each retry.
		int retryNum = intent.getIntExtra(EXTRA_RETRY_NUM, 0);
		if (ACTION_UPDATE_ALL.equals(action)) {
			updateAll(retryNum);
		} else if (ACTION_UPDATE_ALL_FORCE_FULL_RESYNC.equals(action)) {
			// Clearing first leaves the stored map empty, so updateAll sends every device contact
			// as a bulk insert.
			LMTTDBUtil.clearLMTTTable();
			updateAll(retryNum);
		} else if (ACTION_LANGUAGE_CHANGED.equals(action)) {
			// the language changed; notify the server.
			LMTTStatus status = LMTTServiceManager.sendLanguageUpdatedLMTTRequest();
			// On failure a full resync is scheduled at once, starting again with retry count 0.
			if (status != LMTTStatus.Success) {
				LMTTServiceManager.updateLMTTForceResync(this);
			}
		}
	}

	/**
	 * Compares summed name hashes of stored and device contacts, and builds the per-contact diff
	 * only when they differ. Local storage changes only after the server accepts the request.
	 */
	private void updateAll(int retryNum) {
		Hashtable<Integer, LMTTContact> lmttContacts = LMTTDBUtil.getLMTTContacts();
		int existingHash = getExistingLMTTHash(lmttContacts);
		// Also sets numDeviceContacts, which the request below reports to the server, so this call
		// must run first.
		int deviceHash = getDeviceContactsHash();
		if (existingHash != deviceHash) {
			Vector<LMTTContact> changedContacts = getChangedContacts(lmttContacts);
			// Hashes can differ with no row differing, for example a case-only name change. In
			// that case nothing is sent, scheduled or notified.
			if (changedContacts.size() > 0) {
				// An empty stored map means a whole-list upload rather than a partial one.
				boolean isBulk = lmttContacts.isEmpty();
				// send the updated contacts to the server
				LMTTStatus status = LMTTServiceManager.sendLMTTRequest(changedContacts, isBulk, numDeviceContacts);
				if (status == LMTTStatus.Success) {
					if (!LMTTDBUtil.applyChanges(lmttContacts, changedContacts)) {
						// A failed local write leaves the table out of step with the server, so it
						// is cleared just as after a count mismatch.
						status = LMTTStatus.RequiresFullResync;
					}
				}

				if (status == LMTTStatus.RequiresFullResync) {
					LMTTDBUtil.clearLMTTTable();
				}

				// Any failure, including a cleared table, schedules a retry.
				if (status != LMTTStatus.Success) {
					LMTTServiceManager.retryFailedLMTT(retryNum, this);
				} else {
					LMTTServiceManager.notifySuccessfulLMTTUpdate();
				}
			}
		} else {
			LMTTServiceManager.notifySuccessfulLMTTUpdate();
		}
	}

	/**
	 * Selects only structured-name rows in visible groups. The data row _ID serves as the contact
	 * uid.
	 */
	private Cursor getContactNamesCursor() {
		String[] proj = new String[] { Data._ID, StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME };
		String where = Data.MIMETYPE + "='" + StructuredName.CONTENT_ITEM_TYPE + "' AND " + Data.IN_VISIBLE_GROUP + "=1";

		ContentResolver cr = getContentResolver();
		return cr.query(Data.CONTENT_URI, proj, where, null, null);
	}

	private Vector<LMTTContact> getChangedContacts(Hashtable<Integer, LMTTContact> m_lmttContacts) {
		Vector<LMTTContact> ret = new Vector<LMTTContact>();

		Vector<LMTTContact> usedContacts = new Vector<LMTTContact>();

		Cursor cur = null;
		try {
			cur = getContactNamesCursor();

			if (cur != null) {
				int idColumn = cur.getColumnIndex(Data._ID);
				int givenNameColumn = cur.getColumnIndex(StructuredName.GIVEN_NAME);
				int familyNameColumn = cur.getColumnIndex(StructuredName.FAMILY_NAME);

				int num = 0;
				if (cur.moveToFirst()) {
					do {
						String firstName = cur.getString(givenNameColumn);
						String lastName = cur.getString(familyNameColumn);

						// Rows with neither name are skipped. A missing half becomes "" so the
						// comparisons below never meet null.
						if (firstName != null || lastName != null) {
							int id = cur.getInt(idColumn);

							if (firstName == null)
								firstName = "";
							if (lastName == null)
								lastName = "";

							LMTTContact lc = m_lmttContacts.get(id);
							if (lc == null) {
								ret.add(new LMTTContact(firstName, lastName, id, LMTTItem.CHANGE_TYPE_INSERT));
							} else {
								usedContacts.add(lc);
								// Case-only differences are not reported as updates.
								if (!firstName.equalsIgnoreCase(lc.firstName) || !lastName.equalsIgnoreCase(lc.lastName)) {
									ret.add(new LMTTContact(firstName, lastName, id, LMTTItem.CHANGE_TYPE_UPDATE));
								}
							}
						}

						++num;
						if (num % 10 == 0)
							try {Thread.sleep(10);} catch (Exception e) {}
					} while (cur.moveToNext());
				}

				// Stored contacts not matched by any device row become deletes.
				Enumeration<LMTTContact> ce = m_lmttContacts.elements();
				while (ce.hasMoreElements()) {
					LMTTContact lc = ce.nextElement();
					if (usedContacts.contains(lc) == false) {
						ret.add(new LMTTContact(lc.firstName, lc.lastName, lc.uid, LMTTItem.CHANGE_TYPE_DELETE));
					}

					++num;
					if (num % 10 == 0)
						try {Thread.sleep(10);} catch (Exception e) {}
				}
			}
		} finally {
			try {
				if (cur != null)
					cur.close();
			} catch (Exception e) {
			}
		}

		return ret;
	}

	/**
	 * Cached after the first computation. Because 0 means not yet computed, a set whose hashes sum
	 * to 0 is recomputed on every call.
	 */
	private int lmttContactsHash = 0;

	private int getExistingLMTTHash(Hashtable<Integer, LMTTContact> m_lmttContacts) {
		if (lmttContactsHash == 0) {
			// compute the hash value based on the stored information.
			int num = 0;
			int hash = 0;
			Enumeration<LMTTContact> ce = m_lmttContacts.elements();
			while (ce.hasMoreElements()) {
				LMTTContact lc = ce.nextElement();
				hash += lc.hashCode();
				++num;
				if (num % 10 == 0)
					try {Thread.sleep(10);} catch (Exception e) {}
			}
			lmttContactsHash = hash;
		}
		return lmttContactsHash;
	}

	private int numDeviceContacts = 0;

	private int getDeviceContactsHash() {
		int hash = 0;

		Cursor cur = null;
		try {
			cur = getContactNamesCursor();

			// Reset before counting, so a null or empty cursor reports 0 contacts.
			numDeviceContacts = 0;

			int num = 0;
			if (cur != null && cur.moveToFirst()) {

				int givenNameColumn = cur.getColumnIndex(StructuredName.GIVEN_NAME);
				int familyNameColumn = cur.getColumnIndex(StructuredName.FAMILY_NAME);

				do {
					String firstName = cur.getString(givenNameColumn);
					String lastName = cur.getString(familyNameColumn);

					// Uses the same filter as getChangedContacts, so the count matches the rows
					// that can be sent.
					if (firstName != null || lastName != null) {
						if (firstName != null) {
							// Addition ignores order and wraps on overflow. Swapping the first and
							// last names gives the same hash.
							hash += firstName.hashCode();
						}
						if (lastName != null) {
							hash += lastName.hashCode();
						}

						++numDeviceContacts;
					}

					num++;
					if (num % 10 == 0)
						try {Thread.sleep(10);} catch (Exception e) {}

				} while (cur.moveToNext());
			}

		}

		finally {
			if (cur != null)
				try {
					cur.close();
				} catch (Exception e) {
				}
		}

		return hash;
	}
}
