package com.belviren.client.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * The phone's SMS provider (content://sms) for tests: one table of messages, whose "type" column
 * is the folder (1 inbox, 2 sent, 4 outbox, 5 failed); content://sms/inbox etc. see one folder,
 * content://sms/ID one row.
 */
public class FakeSmsProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, "
				+ "body TEXT, date INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER)");
		return true;
	}

	private static int folder(String name) {
		switch (name) {
		case "inbox": return 1;
		case "sent": return 2;
		case "outbox": return 4;
		case "failed": return 5;
		default: return 0;
		}
	}

	/** A selection for the URI's folder or row, or null for all messages. */
	private static String where(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (path.isEmpty()) {
			return null;
		}
		String last = path.get(path.size() - 1);
		if (last.matches("\\d+")) {
			return "_id = " + last;
		}
		return "type = " + folder(last);
	}

	private static String and(String a, String b) {
		return a == null ? b : b == null ? a : "(" + a + ") AND (" + b + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query("sms", projection, and(where(uri), selection), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (!row.containsKey("type")) {
			row.put("type", folder(uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment()));
		}
		long id = db.insert("sms", null, row);
		return ContentUris.withAppendedId(Uri.parse("content://sms"), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("sms", values, and(where(uri), selection), args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("sms", and(where(uri), selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
