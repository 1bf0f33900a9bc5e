package com.belviren.client.lmtt;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belviren.client.core.ApplicationAdaptor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Static helpers for the local copy of the contacts last sent, kept in table LMTTContacts of
 * database LMTTv2.
 */
public class LMTTDBUtil {
	private static Context getCurrentContext() {
		Application app = (Application)ApplicationAdaptor.getInstance().getApplication();
		if (app != null)
			return app.getApplicationContext();
		return null;
	}

	/**
	 * Returns null when there is no application context or opening fails. The table is created on
	 * every open, so callers never find it missing.
	 */
	private static SQLiteDatabase openDB() {
		SQLiteDatabase db = null;
		try {
			Context context = getCurrentContext();
			if (context != null) {
				db = context.openOrCreateDatabase("LMTTv2", Context.MODE_PRIVATE, null);
				
				String sqlStatement = "CREATE TABLE IF NOT EXISTS LMTTContacts (FirstName VARCHAR, LastName VARCHAR, CompanyName VARCHAR, ID INT)"; 
				db.execSQL(sqlStatement);
			}
		} catch (Exception e) {}
		
		return db;
	}	
	
	/**
	 * After this the stored map is empty, so the next comparison treats every device contact as an
	 * insert.
	 */
	public static void clearLMTTTable() {
		SQLiteDatabase db = null;
		try {
			db = openDB();
			if (db != null) {
				db.execSQL("DELETE FROM LMTTContacts;");
			}
		} catch (Exception e) {
		} finally {
			try {
				if (db != null)
					db.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Applies changes the server has already accepted, to both the map and the table. Returns
	 * false if the database can't be opened or any statement throws. Statements run before the
	 * failure stay applied.
	 */
	public static boolean applyChanges(Hashtable<Integer, LMTTContact> m_lmttContacts, Vector<LMTTContact> changedContacts) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = openDB();
			
			if (db != null) {
				for(LMTTContact change : changedContacts) {
					String sqlStatement = null;
					if (change.changeType == LMTTItem.CHANGE_TYPE_INSERT) {
						// Inserts are stored in the map as no-change rows.
						change.changeType = LMTTItem.CHANGE_TYPE_NOCHANGE;
						m_lmttContacts.put(change.uid, change);
						
						// Single quotes are doubled as SQL string literals require, so a'b becomes
						// a''b.
						sqlStatement = "INSERT INTO LMTTContacts (FirstName, LastName, CompanyName, ID) VALUES ('" + change.firstName.replaceAll("'", "''") + "', '" + change.lastName.replaceAll("'", "''") + "', '" + change.companyName.replaceAll("'", "''") + "', " + change.uid + ");"; 
						db.execSQL(sqlStatement);
					}
					if (change.changeType == LMTTItem.CHANGE_TYPE_DELETE) {
						m_lmttContacts.remove(change.uid);
						
						sqlStatement = "DELETE FROM LMTTContacts Where ID=" + change.uid + ";"; 
						db.execSQL(sqlStatement);
					}
					if (change.changeType == LMTTItem.CHANGE_TYPE_UPDATE) {
						m_lmttContacts.put(change.uid, change);
						
						sqlStatement = "UPDATE LMTTContacts SET FirstName = '" + change.firstName.replaceAll("'", "''") + "', LastName = '" + change.lastName.replaceAll("'", "''") + "', CompanyName = '" + change.companyName.replaceAll("'", "''") + "' WHERE ID=" + change.uid + ";"; 
						db.execSQL(sqlStatement);
					}
					// Pauses 10 ms after every change, so 50 changes add about half a second.
					try {Thread.sleep(10);} catch (Exception e) {}
				}
				
				success = true;
			}
		} catch (Exception e) {
			success = false;
		} finally {
			try {
				if (db != null)
					db.close();
			} catch (Exception e) {
			}
		}
		return success;
	}
	
	/**
	 * Returns null if the database can't be opened or the query throws. Otherwise returns a map
	 * keyed by ID, which may be empty.
	 */
	public static Hashtable<Integer, LMTTContact> getLMTTContacts() {
		Hashtable<Integer, LMTTContact> ret = null;
		
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = openDB();
			
			if (db != null) {
				cur = db.query("LMTTContacts", new String[] {"FirstName", "LastName", "CompanyName", "ID"}, null, null, null, null, null);
				if (cur != null) {
					// Capacity is 1.5 times the row count, with a minimum of 100: 40 rows give
					// 100, and 200 rows give 300.
					int initialHashSize = (int) (cur.getCount() * 1.5);
					if (initialHashSize < 100)
						initialHashSize = 100;
					ret = new Hashtable<Integer, LMTTContact>(initialHashSize);
					
					int firstNameColumn = cur.getColumnIndex("FirstName");
					int lastNameColumn = cur.getColumnIndex("LastName");
					int companyNameColumn = cur.getColumnIndex("CompanyName");
					int idColumn = cur.getColumnIndex("ID");
					
					int num = 0;
					if (cur.moveToFirst()) {
						do {
							int id = cur.getInt(idColumn);
							String firstName = cur.getString(firstNameColumn);
							String lastName = cur.getString(lastNameColumn);
							String companyName = cur.getString(companyNameColumn);

							LMTTContact c = new LMTTContact(firstName, lastName, id, LMTTItem.CHANGE_TYPE_NOCHANGE);
							c.companyName = companyName;
							
							ret.put(id, c);
							
							num++;
							// Sleeps 10 ms after every tenth row.
							if (num % 10 == 0)
								try {Thread.sleep(10);} catch (Exception e) {}
							
						} while (cur.moveToNext());
					}
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				if (cur != null)
					cur.close();
			} catch (Exception e) {
			}
			
			try {
				if (db != null)
					db.close();
			} catch (Exception e) {
			}
		}
		
		return ret;
	}	
}
