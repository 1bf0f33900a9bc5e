package com.belviren.client.contacts.mru;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.belviren.client.core.ApplicationAdaptor;
import com.belviren.client.mru.MRUStore;
import com.belviren.client.mru.MRUTable;

/**
 * Keeps the MRU tables in the application's "MRU" database, one SQL table per MRU table with the
 * columns named in init: contact id, address and count. Each call opens the database and closes
 * it again; without an application context nothing is stored.
 */
public class MRUDatabaseStore implements MRUStore
{
	private String[] m_tableNames;
	private String[] m_columns;
	private int m_maxEntries;

	public void init(String[] tableNames, String[] columnNames, int capacity) {
		m_tableNames = tableNames;
		m_columns = columnNames;
		m_maxEntries = capacity;
		SQLiteDatabase db = openDb();
		if (db != null) {
			for (String table : tableNames) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(table) + " (" + quote(m_columns[0]) + " INTEGER, "
						+ quote(m_columns[1]) + " TEXT, " + quote(m_columns[2]) + " REAL)");
			}
			db.close();
		}
	}

	/**
	 * The tables in the order of the names given to init; empty ones when the database can't be
	 * opened.
	 */
	public MRUTable[] loadMRUTables() {
		MRUTable[] tables = new MRUTable[m_tableNames.length];
		SQLiteDatabase db = openDb();
		for (int i = 0; i < m_tableNames.length; i++) {
			tables[i] = new MRUTable(m_tableNames[i], m_maxEntries);
			if (db != null) {
				Cursor c = db.query(quote(m_tableNames[i]), m_columns, null, null, null, null, null);
				while (c.moveToNext()) {
					tables[i].setCount(c.getInt(0), c.getString(1), c.getFloat(2));
				}
				c.close();
			}
		}
		if (db != null) {
			db.close();
		}
		return tables;
	}

	public void setEntryCount(String table, int id, String address, float count) {
		SQLiteDatabase db = openDb();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put(m_columns[2], count);
			String[] key = { String.valueOf(id), address };
			if (db.update(quote(table), values, quote(m_columns[0]) + "=? AND " + quote(m_columns[1]) + "=?", key) <= 0) {
				values.put(m_columns[0], id);
				values.put(m_columns[1], address);
				db.insert(quote(table), null, values);
			}
			db.close();
		}
	}

	public void removeEntry(String table, int id) {
		SQLiteDatabase db = openDb();
		if (db != null) {
			db.delete(quote(table), quote(m_columns[0]) + "=?", new String[] { String.valueOf(id) });
			db.close();
		}
	}

	public boolean rescaleAllCounts(String table, float scaleFactor) {
		SQLiteDatabase db = openDb();
		if (db == null) {
			return false;
		}
		db.execSQL("UPDATE " + quote(table) + " SET " + quote(m_columns[2]) + " = " + quote(m_columns[2]) + " * ?",
				new Object[] { scaleFactor });
		db.close();
		return true;
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private SQLiteDatabase openDb() {
		try {
			Application app = (Application) ApplicationAdaptor.getInstance().getApplication();
			if (app != null) {
				return app.getApplicationContext().openOrCreateDatabase("MRU", Context.MODE_PRIVATE, null);
			}
		} catch (SQLiteException e) {
			// database unavailable: nothing is stored
		}
		return null;
	}
}
