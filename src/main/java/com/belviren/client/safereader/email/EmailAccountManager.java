/*
 * Stores EmailAccount records in a table of a local SQLite database and reads them back. Each
 * public method builds its own DBHelper, opens the database, does one operation, and closes the
 * helper in a finally block, so no connection outlives a call. Insert, update, enable and delete
 * then call Settings.notifySafeReaderEmailAccountsChanged. Reads turn rows into accounts by column
 * position, so the column order in DBHelper.onCreate and getAccountFromCursor must stay in step. A
 * separate helper builds unsaved accounts with preset server settings for each known provider.
 */
package com.belviren.client.safereader.email;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belviren.client.settings.Settings;

import java.util.ArrayList;
import java.util.Locale;

public class EmailAccountManager {
    private static final String DATABASE_NAME = "belviren_user_data.db";
    /**
     * Any change to this number makes onUpgrade drop and recreate the table, which discards stored
     * accounts.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_TABLE_NAME = "email_accounts";

    public static void insert(final EmailAccount account, final Context ctx) {
        final DBHelper hlpr = new DBHelper(ctx);
        try {
            final SQLiteDatabase db = hlpr.getWritableDatabase();
            insert(account, ctx, db);
            // Notifies only after the insert call returns, and before the helper is closed.
            Settings.notifySafeReaderEmailAccountsChanged();
        } finally {
            hlpr.close();
        }

    }

    private static void insert(final EmailAccount account, final Context ctx, final SQLiteDatabase db) {
        // The id is not put into the values, so SQLite assigns the INTEGER PRIMARY KEY.
        db.insert(DATABASE_TABLE_NAME, null, getContentValues(account));
    }

    /**
     * Covers every column except the id. update therefore rewrites all other fields from the
     * object.
     */
    private static ContentValues getContentValues(final EmailAccount account) {
        final ContentValues values = new ContentValues();
        values.put(EmailAccount.COLUMN_ENABLED, account.enabled);
        values.put(EmailAccount.COLUMN_ACCOUNT_TYPE, account.accountType);
        values.put(EmailAccount.COLUMN_EMAIL_ADDRESS, account.emailAddress);
        values.put(EmailAccount.COLUMN_USERNAME, account.username);
        values.put(EmailAccount.COLUMN_PASSWORD, account.password);
        values.put(EmailAccount.COLUMN_SERVER, account.server);
        values.put(EmailAccount.COLUMN_PORT, account.port);
        values.put(EmailAccount.COLUMN_SECURITY_TYPE, account.securityType);
        values.put(EmailAccount.COLUMN_SERVER_TYPE, account.serverType);
        return values;
    }

    public static void update(final EmailAccount account, final Context ctx) {
        final DBHelper hlpr = new DBHelper(ctx);
        try {
            final SQLiteDatabase db = hlpr.getWritableDatabase();
            // Matches the row by account.id; an account that was never read back from the database
            // keeps id 0.
            db.update(DATABASE_TABLE_NAME, getContentValues(account), EmailAccount.COLUMN_ID + "=" + account.id, null);
            Settings.notifySafeReaderEmailAccountsChanged();
        } finally {
            hlpr.close();
        }
    }

    public static void setEnabled(final int accountId, final boolean enabled, final Context ctx) {
        final DBHelper hlpr = new DBHelper(ctx);
        try {
            final SQLiteDatabase db = hlpr.getWritableDatabase();
            final ContentValues values = new ContentValues();
            // Writes only the enabled column and leaves the other fields as stored.
            values.put(EmailAccount.COLUMN_ENABLED, enabled ? 1 : 0);
            db.update(DATABASE_TABLE_NAME, values, EmailAccount.COLUMN_ID + "=" + accountId, null);
            Settings.notifySafeReaderEmailAccountsChanged();
        } finally {
            hlpr.close();
        }
    }

    public static ArrayList<EmailAccount> getEmailAccounts(final Context ctx) {
        final ArrayList<EmailAccount> ret = new ArrayList<EmailAccount>();
        final DBHelper hlpr = new DBHelper(ctx);

        Cursor cur = null;
        try {
            final SQLiteDatabase db = hlpr.getReadableDatabase();
            cur = db.query(DATABASE_TABLE_NAME, null, null, null, null, null, EmailAccount.DEFAULT_SORT_ORDER);
            // An empty table leaves moveToFirst false and returns an empty list, not null.
            if (cur.moveToFirst()) {
                do {
                    final EmailAccount acc = getAccountFromCursor(cur);
                    ret.add(acc);
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
            hlpr.close();
        }
        return ret;
    }

    /**
     * Reads by position, relying on the null projection returning columns in table creation order:
     * id, enabled, type, address, username, password, server, port, security, server type.
     */
    private static EmailAccount getAccountFromCursor(Cursor cur) {
        final EmailAccount acc = new EmailAccount();
        int i = 0;
        acc.id = cur.getInt(i++);
        acc.enabled = cur.getInt(i++);
        acc.accountType = cur.getInt(i++);
        acc.emailAddress = cur.getString(i++);
        acc.username = cur.getString(i++);
        acc.password = cur.getString(i++);
        acc.server = cur.getString(i++);
        acc.port = cur.getInt(i++);
        acc.securityType = cur.getInt(i++);
        acc.serverType = cur.getInt(i);
        return acc;
    }

    public static EmailAccount getAccount(final int accountId, final Context ctx) {
        Cursor cur = null;
        final DBHelper hlpr = new DBHelper(ctx);
        try {
            final SQLiteDatabase db = hlpr.getReadableDatabase();
            cur = db.query(DATABASE_TABLE_NAME, null, EmailAccount.COLUMN_ID + "=" + accountId, null, null, null,
                    EmailAccount.DEFAULT_SORT_ORDER);
            // Returns null when no row has that id.
            if (cur != null && cur.moveToFirst()) {
                return getAccountFromCursor(cur);
            } else {
                return null;
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
            hlpr.close();
        }
    }

    public static void deleteAccount(final int accountId, final Context ctx) {
        final DBHelper hlpr = new DBHelper(ctx);
        try {
            final SQLiteDatabase db = hlpr.getReadableDatabase();
            // Deleting an id that does not exist removes nothing, but the change notification is
            // still sent.
            db.delete(DATABASE_TABLE_NAME, EmailAccount.COLUMN_ID + "=" + accountId, null);
            Settings.notifySafeReaderEmailAccountsChanged();
        } finally {
            hlpr.close();
        }
    }

    public static boolean accountExists(final String emailAddress, final Context ctx) {

        final DBHelper hlpr = new DBHelper(ctx);
        Cursor cur = null;
        try {
            final SQLiteDatabase db = hlpr.getReadableDatabase();
            // The address is bound as a parameter and must match exactly. Any count above zero
            // counts as existing.
            cur = db.query(DATABASE_TABLE_NAME, null, EmailAccount.COLUMN_EMAIL_ADDRESS + "=?",
                    new String[] { String.valueOf(emailAddress) }, null, null, EmailAccount.DEFAULT_SORT_ORDER);
            if (cur != null) {
                return cur.getCount() > 0;
            }
            else
                return false;
        } finally {
            if (cur != null) {
                cur.close();
            }
            hlpr.close();
        }
    }

    /**
     * Builds an unsaved account with preset IMAP or POP3 settings for the given provider constant.
     * OTHER and unknown values return an account with only accountType set: address, server and
     * credentials stay null and port stays 0.
     */
    public static EmailAccount getEmailAccountForProvider(String email, String pass, int provider) {
        final EmailAccount acc = new EmailAccount();
        // Lowercases with Locale.ROOT before any field is set, so a stored address never depends
        // on the device language.
        email = email.toLowerCase(Locale.ROOT);
        acc.accountType = provider;
        switch (provider) {
        case EmailAccount.EMAIL_ACCOUNT_TYPE_AOL: {
            acc.serverType = EmailAccount.SERVER_TYPE_IMAP;
            acc.securityType = EmailAccount.SECURITY_TYPE_NONE;
            // 143 is the standard plain IMAP port, matching SECURITY_TYPE_NONE.
            acc.port = 143;
            acc.server = "imap.aol.com";
            acc.emailAddress = email;
            // This provider logs in with the address minus either of two domain suffixes; the
            // other providers use the full address.
            acc.username = email.replace("@aol.com", "").replace("@aim.com", "");
            acc.password = pass;
            break;
        }
        case EmailAccount.EMAIL_ACCOUNT_TYPE_GMAIL: {
            acc.serverType = EmailAccount.SERVER_TYPE_IMAP;
            acc.securityType = EmailAccount.SECURITY_TYPE_SSL;
            // 993 is the standard IMAP-over-SSL port, matching SECURITY_TYPE_SSL.
            acc.port = 993;
            acc.server = "imap.gmail.com";
            acc.username = email;
            acc.emailAddress = email;
            acc.password = pass;
            break;
        }
        case EmailAccount.EMAIL_ACCOUNT_TYPE_HOTMAIL: {
            acc.serverType = EmailAccount.SERVER_TYPE_POP3;
            acc.securityType = EmailAccount.SECURITY_TYPE_SSL;
            // 995 is the standard POP3-over-SSL port.
            acc.port = 995;
            acc.server = "pop3.live.com";
            acc.username = email;
            acc.emailAddress = email;
            acc.password = pass;
            break;
        }
        case EmailAccount.EMAIL_ACCOUNT_TYPE_YAHOO: {
            acc.serverType = EmailAccount.SERVER_TYPE_IMAP;
            acc.securityType = EmailAccount.SECURITY_TYPE_SSL;
            acc.port = 993;
            acc.server = "imap-ssl.mail.yahoo.com";
            acc.username = email;
            acc.emailAddress = email;
            acc.password = pass;
            break;
        }
        case EmailAccount.EMAIL_ACCOUNT_TYPE_OTHER:
        default:
            break;
        }
        return acc;
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // Column order here fixes the positions that getAccountFromCursor reads.
            db.execSQL("CREATE TABLE " + DATABASE_TABLE_NAME + " (" + EmailAccount.COLUMN_ID
                    + " INTEGER PRIMARY KEY," + EmailAccount.COLUMN_ENABLED + " INTEGER,"
                    + EmailAccount.COLUMN_ACCOUNT_TYPE + " INTEGER," + EmailAccount.COLUMN_EMAIL_ADDRESS + " TEXT,"
                    + EmailAccount.COLUMN_USERNAME + " TEXT," + EmailAccount.COLUMN_PASSWORD + " TEXT,"
                    + EmailAccount.COLUMN_SERVER + " TEXT," + EmailAccount.COLUMN_PORT + " INTEGER,"
                    + EmailAccount.COLUMN_SECURITY_TYPE + " INTEGER," + EmailAccount.COLUMN_SERVER_TYPE + " INTEGER"
                    + ");");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Upgrading discards all rows instead of migrating them, then recreates the empty
            // table.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_NAME);
            onCreate(db);
        }
    }
}
