/*
 * Opens the system contact viewer for a contact name passed in the intent, letting the user choose
 * when several contacts match. onCreate starts a search with the "call" action type and keeps the
 * match it returns as topMatch. When ContactMatchListenerImpl hears that matching has finished, it
 * posts handleResults to the UI thread, which shows a toast for no match, opens a single match, or
 * builds a choice dialog de-duplicated by contact id. Opening a contact, the no-match toast and
 * cancelling the dialog all call finish.
 */
package com.belviren.client.contacts.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Window;
import android.widget.Toast;

import com.belviren.client.R;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.contacts.ContactMatchListener;
import com.belviren.client.contacts.ContactMatcher;
import com.belviren.client.ui.VLActivityBase;
import com.belviren.client.util.StringUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Dialog to view a contact.
 */
public class ViewContactActivity extends VLActivityBase {

    /** Input extra: Name of the contact to open */
    public final static String EXTRA_CONTACT_NAME = "com.belviren.client.contacts.EXTRA_CONTACT_NAME";

    /**
     * Created only for a non-blank name; handleResults reads its contact count and sorted list.
     */
    protected ContactMatcher contactMatcher;
    /**
     * Match returned by startSearch; null leads to the no-match toast.
     */
    protected ContactMatch topMatch;


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        String contactName = intent.getStringExtra(EXTRA_CONTACT_NAME);

        if (!StringUtils.isNullOrWhiteSpace(contactName)) {
            contactMatcher = new ContactMatcher(new ContactMatchListenerImpl(), this);
            contactMatcher.initialize("call", null, null, null);
            // The full result list is handled later, when the listener calls handleResults.
            topMatch = contactMatcher.startSearch(contactName, 100.f);
        } else { // empty or null name received, don't even try
            onNoMatchingContacts();
        }
    }

    /**
     * With exactly one contact the top match opens directly; with more, showChoosePopupDialog may
     * still open directly once duplicates are removed.
     */
    public void handleResults() {
        if (topMatch == null) {
            onNoMatchingContacts();
            finish();
        } else if (contactMatcher.getNumContacts() > 1) {
            showChoosePopupDialog();
        } else {
            openContact(topMatch.primaryContactID);
        }
    }

    public void showChoosePopupDialog() {
        // For example, sorted ids 7, 7, 9 with top match 7 give [7, 9] and a dialog, while ids 7,
        // 7 give [7] and open contact 7 directly.
        final ArrayList<Contact> contacts = new ArrayList<Contact>();
        if (topMatch != null) {
            contacts.add(new Contact(this.topMatch.primaryDisplayName, this.topMatch.primaryContactID));
        }
        for (int i = 0; i < this.contactMatcher.getNumContacts(); i++) {
            ContactMatch match = this.contactMatcher.getSortedContacts().get(i);
            Contact contact = new Contact(match.primaryDisplayName, match.primaryContactID);
            // The topMatch check means that with no top match nothing is added here, so the
            // no-match path runs.
            if (!contacts.contains(contact) && this.topMatch != null && contact.id != this.topMatch.primaryContactID) {
                contacts.add(contact);
            }
        }

        if (contacts.size() == 0) {
            this.onNoMatchingContacts();
        } else if (contacts.size() == 1) {
            this.openContact(contacts.get(0).id);
        } else {
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setTitle(R.string.view_contact_title).setPositiveButton(R.string.cancel_uc, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ViewContactActivity.this.finish();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    ViewContactActivity.this.finish();
                }
            });
            // Contact is a CharSequence, so the list is passed as is and each row shows the name;
            // which indexes the same contacts list.
            build.setSingleChoiceItems(contacts.toArray(new CharSequence[0]), -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ViewContactActivity.this.openContact(contacts.get(which).id);
                }
            });
            build.show();
        }
    }

    public void onNoMatchingContacts() {
        Toast.makeText(getApplicationContext(), R.string.view_contact_no_contact_found, Toast.LENGTH_LONG).show();
        this.finish();
    }

    public void openContact(long contactId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URI is the Contacts content URI with the id appended, and ACTION_VIEW hands it to
        // whatever activity views contacts.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
        intent.setData(uri);
        startActivity(intent);
        this.finish();
    }

    /**
     * Dialog entry that compares by id only, so contains() removes duplicate contacts even when
     * their names differ; the CharSequence methods all delegate to name.
     */
    class Contact implements CharSequence {
        String name;
        long id;

        Contact(String name, long id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public int hashCode() {
            // Equal ids always give equal hashes, which keeps this consistent with equals even
            // though the long is truncated to int.
            return (int)id;
        }

        @Override
        public boolean equals(Object object) {
            boolean result = false;
            if (object instanceof Contact) {
                Contact other = (Contact)object;
                if (other.id == id) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public String toString() {
            return name;
        }
        @Override
        public char charAt(int index) {
            return name.charAt(index);
        }

        @Override
        public int length() {
            return name.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return name.subSequence(start, end);
        }
    }

    class ContactMatchListenerImpl implements ContactMatchListener {
        @Override
        public void onContactMatchingFinished(Vector<ContactMatch> v) {
            // handleResults shows toasts and dialogs and starts activities, so it is posted to the
            // UI thread.
            ViewContactActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    ViewContactActivity.this.handleResults();
                }
            });
        }
        @Override
        public void onAutoAction(ContactMatch match) {
        }
        @Override
        public void onContactMatchResultsUpdated(Vector<ContactMatch> v) {
        }
    }
}
