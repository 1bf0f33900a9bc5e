package com.belviren.client.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;

import com.belviren.client.settings.Settings;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test stand-in for the device's contacts and call log providers (Robolectric has none): one
 * SQLite table of data rows, each carrying its contact's columns, read through the URIs the
 * program queries (data, data/phones, data/emails, raw_contacts/#/entity, contacts/#,
 * contacts/filter/*, phone_lookup/*, and calls for the call log).
 */
public class FakeContactsProvider extends ContentProvider {
	private static final List<SQLiteDatabase> OPEN = new java.util.ArrayList<SQLiteDatabase>();
	private SQLiteDatabase db;

	/** Registers the providers, empty (closing those of an earlier test), and clears the name casings. */
	public static void install() {
		for (SQLiteDatabase old : OPEN) {
			old.close();
		}
		OPEN.clear();
		Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(FakeContactsProvider.class, CallLog.AUTHORITY);
		Settings.contactCasing.clear();
	}

	/**
	 * Adds a contact with a name row and one phone row per (type, number) pair, and its names to
	 * Settings.contactCasing as the application does at start.
	 */
	public static void addContact(long id, String given, String family, Object... typesAndNumbers) {
		String name = given + " " + family;
		insert(id, name, StructuredName.CONTENT_ITEM_TYPE, name, given, family);
		for (int i = 0; i < typesAndNumbers.length; i += 2) {
			insert(id, name, Phone.CONTENT_ITEM_TYPE, (String) typesAndNumbers[i + 1], typesAndNumbers[i], null);
		}
		Settings.contactCasing.put(given.toLowerCase(), given);
		Settings.contactCasing.put(family.toLowerCase(), family);
	}

	/** Adds an email address (home) to the contact with this id and name. */
	public static void addEmail(long id, String name, String address) {
		insert(id, name, Email.CONTENT_ITEM_TYPE, address, Email.TYPE_HOME, null);
	}

	private static void insert(long id, String name, String mime, String data1, Object data2, String data3) {
		ContentValues v = new ContentValues();
		v.put(Data.CONTACT_ID, id);
		v.put(Data.RAW_CONTACT_ID, id);
		v.put(Data.LOOKUP_KEY, "lookup-" + id);
		v.put(Data.DISPLAY_NAME, name);
		v.put(Data.MIMETYPE, mime);
		v.put(Data.DATA1, data1);
		v.put(Data.DATA2, data2 == null ? null : data2.toString());
		v.put(Data.DATA3, data3);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, v);
	}

	/** Adds an outgoing call to the call log. */
	public static void addOutgoingCall(String number, long date) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		OPEN.add(db);
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, raw_contact_id INTEGER,"
				+ " lookup TEXT, display_name TEXT, starred INTEGER DEFAULT 0, in_visible_group INTEGER DEFAULT 1,"
				+ " last_time_contacted INTEGER DEFAULT 0, mimetype TEXT, data1 TEXT, data2, data3 TEXT, data15 BLOB)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, type INTEGER, name TEXT, numbertype INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<String> path = uri.getPathSegments();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(CallLog.AUTHORITY.equals(uri.getAuthority()) ? "calls" : "data");
		String group = null;
		if (path.get(0).equals("phone_lookup")) {
			MatrixCursor m = new MatrixCursor(projection);
			Cursor c = db.rawQuery("SELECT contact_id, display_name, lookup, data1 FROM data WHERE mimetype=?", new String[] { Phone.CONTENT_ITEM_TYPE });
			while (c.moveToNext()) {
				if (PhoneNumberUtils.compare(c.getString(3), path.get(1))) {
					Object[] row = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						row[i] = projection[i].equals("_id") ? c.getLong(0) : projection[i].equals("lookup") ? c.getString(2) : c.getString(1);
					}
					m.addRow(row);
				}
			}
			c.close();
			return m;
		} else if (path.equals(List.of("data", "phones"))) {
			qb.appendWhere("mimetype='" + Phone.CONTENT_ITEM_TYPE + "'");
		} else if (path.equals(List.of("data", "emails"))) {
			qb.appendWhere("mimetype='" + Email.CONTENT_ITEM_TYPE + "'");
		} else if (path.get(0).equals("raw_contacts") && path.size() == 3) {
			qb.appendWhere("raw_contact_id=" + Long.parseLong(path.get(1)));
		} else if (path.get(0).equals("contacts")) {
			// one row per contact: its id as _id, whether it has a phone, no photo
			qb.setTables("(SELECT contact_id AS _id, contact_id, lookup, display_name, starred, in_visible_group,"
					+ " last_time_contacted, mimetype, data1, data2, data3, NULL AS photo_id, EXISTS (SELECT 1 FROM data p"
					+ " WHERE p.contact_id = d.contact_id AND p.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM data d)");
			if (path.size() == 3 && path.get(1).equals("filter")) {
				String word = DatabaseUtils.sqlEscapeString(path.get(2) + "%");
				String inner = DatabaseUtils.sqlEscapeString("% " + path.get(2) + "%");
				qb.appendWhere("(display_name LIKE " + word + " OR display_name LIKE " + inner + ")");
				return qb.query(db, projection, selection, args, "contact_id", null, sortOrder);
			}
			if (path.size() > 2) {
				return new MatrixCursor(projection == null ? new String[] { "_id" } : projection); // no photos
			}
			if (path.size() == 2) {
				qb.appendWhere("contact_id=" + Long.parseLong(path.get(1)));
			}
			group = "contact_id";
		}
		return qb.query(db, projection, selection, args, group, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(CallLog.AUTHORITY.equals(uri.getAuthority()) ? "calls" : "data", null, values);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
