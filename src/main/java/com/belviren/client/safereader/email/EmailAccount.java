/*
 * Describes one configured email account as mutable fields matching the columns of the stored
 * account table. It maps the account's provider type to a drawable, and it checks the connection
 * through the IMAP or POP3 manager chosen by serverType.
 */
package com.belviren.client.safereader.email;

import com.belviren.client.R;

public class EmailAccount implements Cloneable {
    /**
     * Column names used by EmailAccountManager to build the table and its content values; the
     * manager reads rows back in this declaration order.
     */
    static final String COLUMN_ID = "_ID";
    static final String COLUMN_ENABLED = "enabled";
    static final String COLUMN_ACCOUNT_TYPE = "account_type";
    static final String COLUMN_EMAIL_ADDRESS = "email_address";
    static final String COLUMN_USERNAME = "username";
    static final String COLUMN_PASSWORD = "password";
    static final String COLUMN_SERVER = "server";
    static final String COLUMN_PORT = "port";
    static final String COLUMN_SECURITY_TYPE = "security_type";
    static final String COLUMN_SERVER_TYPE = "server_type";

    public static final int SECURITY_TYPE_NONE = 0;
    public static final int SECURITY_TYPE_SSL = 1;
    public static final int SECURITY_TYPE_TLS = 2;

    public static final int SERVER_TYPE_IMAP = 0;
    public static final int SERVER_TYPE_POP3 = 1;

    public static final int EMAIL_ACCOUNT_TYPE_GMAIL = 0;
    public static final int EMAIL_ACCOUNT_TYPE_HOTMAIL = 1;
    public static final int EMAIL_ACCOUNT_TYPE_YAHOO = 2;
    public static final int EMAIL_ACCOUNT_TYPE_AOL = 3;
    public static final int EMAIL_ACCOUNT_TYPE_OTHER = 4;

    /**
     * Sorts queries by email address, descending.
     */
    public static final String DEFAULT_SORT_ORDER = COLUMN_EMAIL_ADDRESS + " "
            + "DESC";

    // TODO: probably should be a Boolean instead of using int (in sqlite there is no boolean)
    public int enabled = 1;

    /**
     * One of the EMAIL_ACCOUNT_TYPE_ constants.
     */
    public int accountType;
    public int id;
    public String emailAddress;
    public String username;
    public String password;
    public String server;
    public int port;
    public int securityType;
    public int serverType;

    public void setEnabled(boolean val) {
        // Stores true as 1 and false as 0, matching the integer column.
        enabled = val ? 1 : 0;
    }

    public boolean isEnabled() {
        // Only the value 1 counts as enabled; a stored 2 would read as disabled.
        return enabled == 1;
    }

    /**
     * Any type not listed, such as 7, falls through to the same drawable as
     * EMAIL_ACCOUNT_TYPE_OTHER.
     */
    public static int getImageResourceId(int emailAccountType) {
        int result;
        switch (emailAccountType) {
        case EMAIL_ACCOUNT_TYPE_GMAIL:
            result = R.drawable.email_gmail;
            break;
        case EMAIL_ACCOUNT_TYPE_AOL:
            result = R.drawable.email_aol;
            break;
        case EMAIL_ACCOUNT_TYPE_HOTMAIL:
            result = R.drawable.email_hotmail;
            break;
        case EMAIL_ACCOUNT_TYPE_YAHOO:
            result = R.drawable.email_yahoo;
            break;
        case EMAIL_ACCOUNT_TYPE_OTHER:
        default:
            result = R.drawable.email_other;
            break;
        }
        return result;
    }

    public int getImageResourceId() {
        return getImageResourceId(accountType);
    }

    /**
     * Picks the verifier by server type; an unknown type returns false without any connection
     * attempt.
     */
    public boolean verify() {
        boolean result = false;
        switch (serverType) {
        case SERVER_TYPE_IMAP:
            result = IMAPManager.verify(this);
            break;
        case SERVER_TYPE_POP3:
            result = POP3Manager.verify(this);
            break;
        default:
            result = false;
            break;
        }
        return result;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[EmailAccount: ");
        builder.append("id: ").append(id);
        builder.append(" accountType: ").append(accountType);
        builder.append(" address: ").append(emailAddress);
        builder.append(" username: ").append(username);
        builder.append(" serverType: ").append(serverType);
        builder.append(" server: ").append(server);
        builder.append(" port: ").append(port);
        builder.append(" securityType: ").append(securityType);
        builder.append(" ]");
        return builder.toString();
    }
}
