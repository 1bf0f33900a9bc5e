/*
 * Stores MRU entries (contact id, key string, float count) in a table named by the application
 * name inside a private SQLite database called "MRU", and rebuilds an MRUTable from those rows.
 * init must run before any other method, because every statement and query uses the stored table
 * name. Every method other than init opens the database through openDb, which creates the table if
 * it is missing, runs one query or statement and closes the database again. When no application
 * context is available nothing is written, loadMRUTable returns null and rescaleAllCounts returns
 * false.
 */
package com.belviren.client.contacts.mru;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.belviren.client.core.ApplicationAdaptor;
import com.belviren.client.mru.MRUTable;

public class CustomMRUDatabaseStore
{
  /**
   * Used as the table name in every statement; null until init runs.
   */
  private String m_applicationName;
  /**
   * Passed as the capacity of the MRUTable built on load.
   */
  private int m_mruMaxSize;

  public void init(String applicationName, int mruMaxSize) {
    m_applicationName = applicationName;
    m_mruMaxSize = mruMaxSize;
  }

  /**
   * Returns null when the database can't be opened or a required column is missing; an empty table
   * means the database opened but has no rows.
   */
  public MRUTable loadMRUTable() {
    MRUTable table = null;

    SQLiteDatabase db = openDb();
    if ( db != null ) {
      table = loadMRUTable(db, m_applicationName);
      db.close();
    }
    return table;
  }

  /**
   * Deletes every row with this entryID, so all keys stored for that contact go, not just one.
   */
  public void removeEntry(int contactToRemove) {
    SQLiteDatabase db = openDb();
    if ( db != null ) {
      final String sqlStatement = "DELETE FROM " + m_applicationName + " WHERE entryID = " + contactToRemove + ";";
      db.execSQL(sqlStatement);
      db.close();
    }
  }

  /**
   * Works as an upsert: the update runs first and an insert follows only when no row matched.
   * Example: the first call for (7, "a@b", 1.0) updates zero rows and inserts one; later calls for
   * the same pair update that row.
   */
  public void setEntryCount(int contactID, String address, float newCount) {
    SQLiteDatabase db = openDb();
    if ( db != null ) {
      final ContentValues values = new ContentValues();
      values.put("entryCount", newCount);

      // escape the 's
      String normAddress = address.replaceAll("'", "''");
      final String whereString = "entryID=" + contactID + " AND entryKey='" + normAddress + "'";
      final int numRowsAffected = db.update(m_applicationName, values, whereString, (String[])null);
      // Zero affected rows means no row exists yet for this contact and key.
      if ( numRowsAffected <= 0 ) {
        // insert new record
        String sqlStatement = " INSERT INTO " + m_applicationName + " (entryID, entryKey, entryCount)  VALUES (" + contactID + ", '" + normAddress + "', " + newCount + ");";
        db.execSQL(sqlStatement);
      }

      db.close();
    }
  }

  /**
   * The result tells CustomMRU whether to scale its in-memory table as well, so memory and disk
   * stay in step.
   */
  public boolean rescaleAllCounts(float scaleFactor) {
    boolean didRescale;

    SQLiteDatabase db = openDb();
    if ( db == null ) {
      didRescale = false;
    }
    else {
      // The float is concatenated as text, for example 0.98f gives "entryCount * 0.98".
      String sqlStatement = "UPDATE " + m_applicationName + " SET entryCount = entryCount * " + scaleFactor + ";";
      db.execSQL(sqlStatement);
      db.close();

      didRescale = true;
    }

    return didRescale;
  }

  /**
   * Returns null when ApplicationAdaptor holds no application, which makes openDb return null.
   */
  private Context getCurrentContext() {
    Context context = null;
    Application app = (Application)ApplicationAdaptor.getInstance().getApplication();
    if ( app != null ) {
      context = app.getApplicationContext();
    }
    return context;

  }

  private SQLiteDatabase openDb() {
    SQLiteDatabase db = null;
    try {
      Context context = getCurrentContext();
      if ( context != null ) {
        // Every store instance shares this one database file; each keeps its own table inside it.
        db = context.openOrCreateDatabase("MRU", Context.MODE_PRIVATE, null);
        // Runs on every open, so later statements never meet a missing table.
        String createTable = "CREATE TABLE IF NOT EXISTS " + m_applicationName + " (entryID INT, entryKey VARCHAR, entryCount REAL)";
        db.execSQL(createTable);
      }
    }
    catch (SQLiteException e) {
      // database unavailable; whatever was opened so far is returned
    }
    return db;
  }

  /**
   * Reads every row of the table; if any of the three columns can't be found, it closes the cursor
   * and the database and returns null.
   */
  private MRUTable loadMRUTable(final SQLiteDatabase db, final String name) {
    final Cursor cur = db.query(name, null, null, null, null, null, null);

    final MRUTable table = new MRUTable(name, m_mruMaxSize);

    if ( cur != null ) {
      // False for an empty table, which leaves the new MRUTable empty.
      if ( cur.moveToFirst() ) {
        final int contactColumn = cur.getColumnIndex("entryID");
        if ( contactColumn < 0 ) {
          cur.close();
          db.close();
          return null;
        }

        final int addressColumn = cur.getColumnIndex("entryKey");
        if ( addressColumn < 0 ) {
          cur.close();
          db.close();
          return null;
        }

        final int countColumn = cur.getColumnIndex("entryCount");
        if ( countColumn < 0 ) {
          cur.close();
          db.close();
          return null;
        }

        do {
          float count = cur.getFloat(countColumn);
          String address = cur.getString(addressColumn);
          int contactID = cur.getInt(contactColumn);

          // Each row goes into the table with its stored count unchanged.
          table.setCount(contactID, address, count);
        }
        while (cur.moveToNext());
      }
      cur.close();
    }
    return table;
  }
}
