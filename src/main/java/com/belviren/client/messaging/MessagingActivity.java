/*
 * Composes a message to a contact and sends it as an SMS, as an email through another app, or as a
 * Facebook wall post. handleIntent fills the form from intent extras, then finds the contact by a
 * search query or, for a reply, from the sender of the newest inbox message. The contact selector
 * and type selector hold the chosen contact and address, and checkSend reads them to pick the send
 * path. While an SMS or wall post is in progress, onPrepareForSend disables the buttons and a
 * ProgressPopup is shown; onSendDone re-enables the buttons and dismisses the popup. Failures
 * store errorTitle and errorMessage and then show DIALOG_SEND_ERR, and each successful send ends
 * in finishAndLogSuccess.
 */
package com.belviren.client.messaging;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belviren.client.R;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.contacts.ContactData;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.contacts.ContactMatchListener;
import com.belviren.client.contacts.ContactMatcher;
import com.belviren.client.contacts.ui.ContactSelectActivity;
import com.belviren.client.recognizer.SRStatisticsCollection;
import com.belviren.client.settings.Settings;
import com.belviren.client.social.SocialAccountActivity;
import com.belviren.client.social.api.FacebookAPI;
import com.belviren.client.ui.BetterPopupWindow;
import com.belviren.client.ui.ProgressPopup;
import com.belviren.client.ui.VLActivity;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.DeviceUtil;
import com.belviren.client.util.SMSUtil;

import java.util.Vector;

/**
 * Listens to contact matching, to both selector widgets and to Facebook API replies, so it
 * receives contact picks, address-type changes and the results of Facebook lookups and posts.
 */
public class MessagingActivity extends VLActivity implements ContactMatchListener,
        MessagingContactSelector.ContactSelectorListener, MessagingTypeSelector.TypeSelectorListener,
        FacebookAPI.FacebookAPICallback {

    /**
     * Key under which page views, actions and cancels are reported to UserLoggingEngine.
     */
    public static final String PAGE_ID = "messaging";

    public static final String ACTION_TYPE_SMS = "sms";
    public static final String ACTION_TYPE_EMAIL = "email";
    public static final String ACTION_TYPE_FACEBOOK = "facebook";
    /**
     * Used by handleIntent when the intent has no EXTRA_ACTION_TYPE, and passed on to
     * ContactMatcher.initialize as the kind of contact data wanted.
     */
    public static final String ACTION_TYPE_ANY = "message";

    /**
     * Intent extra keys read by handleIntent; the type filters are also forwarded to
     * ContactSelectActivity, so callers and the picker must use the same keys.
     */
    public static final String EXTRA_MESSAGE = "com.belviren.client.message";
    public static final String EXTRA_SUBJECT = "com.belviren.client.subject";
    public static final String EXTRA_ACTION_TYPE = "com.belviren.client.action";
    public static final String EXTRA_PHONE_TYPES = "com.belviren.client.phoneTypes";
    public static final String EXTRA_SOCIAL_TYPES = "com.belviren.client.socialTypes";
    public static final String EXTRA_EMAIL_TYPES = "com.belviren.client.emailTypes";
    public static final String EXTRA_TITLE = "com.belviren.client.title";
    public static final String EXTRA_SEARCH_QUERY = "query";
    public static final String EXTRA_IS_REPLY = "com.belviren.client.isReply";
    public static final String EXTRA_CONFIDENCE_SCORE = "com.belviren.client.confidenceScore";

    /**
     * Ids for showDialog; onCreateDialog builds these four and hands any other id to the
     * superclass.
     */
    private static final int DIALOG_ABANDON = 1601;
    private static final int DIALOG_SEND_ERR_NO_CONTACT = 1602;
    private static final int DIALOG_SEND_ERR_NO_MSG = 1603;

    /**
     * Generic error dialog whose title and text come from errorTitle and errorMessage, so both
     * must be set before showDialog is called.
     */
    private static final int DIALOG_SEND_ERR = 1604;

    /**
     * Request codes that onActivityResult dispatches on.
     */
    private static final int ACTIVITY_SELECT_CONTACT = 1001;
    private static final int ACTIVITY_EDIT_SUBJECT = 1002;

    private EditText textView;
    private TextView subjectView;
    private MessagingContactSelector contactSelector;
    private MessagingTypeSelector typeSelector;
    private RelativeLayout subjectContainer;
    private ViewGroup titleContainer;
    private LinearLayout actionButtons;

    private Button sendButton;
    private Button cancelButton;
    private ImageButton btnSpeak;

    private String message;
    private String subject;
    private String actionType;

    /**
     * Filled in just before showDialog(DIALOG_SEND_ERR) by the SMS callback, the Facebook branch
     * and onFacebookAPIMethod.
     */
    private String errorTitle;
    private String errorMessage;

    /**
     * Filters passed to the matcher and the contact picker; handleIntent only assigns them when
     * the intent carries the extra, so a later intent without them keeps the earlier values, and
     * they stay null if none was ever given.
     */
    private int[] phoneTypes;
    private int[] emailTypes;
    private MessagingTypeSelector.ContactDataSelection.ContactDataSelectionExtra socialType;

    /**
     * Contact search text from EXTRA_SEARCH_QUERY; when it is non-empty it takes precedence over
     * the reply path in handleIntent.
     */
    private String contact;

    /**
     * Set while an SMS send, Facebook user lookup or wall post is shown in progress; onSendDone
     * dismisses it and sets it back to null.
     */
    private ProgressPopup progressPopup;

    /**
     * Recognizer confidence from the intent, handed to ContactMatcher.startSearch together with
     * the query.
     */
    private float recognizerConfidenceScore = 0f;
    private boolean isReply = false;

    /**
     * Created in onCreate before handleIntent runs, because handleIntent calls initialize on it
     * and findContact searches with it.
     */
    private ContactMatcher contactsMatcher = null;

    // ----------------------------------------------------------------
    // START SETUP / CLEANUP CODE
    // ----------------------------------------------------------------

    @Override
    protected void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.messaging_activity);

        titleContainer = (ViewGroup) findViewById(R.id.title_container);

        // Must come before handleIntent at the end of onCreate; otherwise contactsMatcher would
        // still be null there.
        this.contactsMatcher = new ContactMatcher(this, this);

        setParentContainer((com.belviren.client.ui.RelativeLayout) findViewById(R.id.parent_container));

        actionButtons = (LinearLayout) findViewById(R.id.action_button_container);

        btnSpeak = (ImageButton) findViewById(R.id.btn_speak);
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Starts speech recognition; the recognized text comes back through
                // handleRecognitionText, which appends it to the message box.
                startListening("vp_messaging");
            }
        });
        btnSpeak.setVisibility(View.VISIBLE);

        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Send checks for a contact and a non-empty message before dispatching anything.
                checkSend();
            }
        });

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Cancel behaves like Back once no recognizer or ad is showing: it closes the
                // keyboard first, then asks for confirmation only if text was typed.
                checkClose();
            }
        });

        contactSelector = (MessagingContactSelector) findViewById(R.id.contact_selector);
        contactSelector.setMessageContactListener(this);

        typeSelector = (MessagingTypeSelector) findViewById(R.id.phone_type_selector);
        typeSelector.setMessageTypeListener(this);

        subjectContainer = (RelativeLayout) findViewById(R.id.email_subject_container);
        subjectContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Opens the subject editor with the current subject; the edited value returns
                // under ACTIVITY_EDIT_SUBJECT.
                Intent intent = new Intent(MessagingActivity.this, SubjectEditActivity.class);
                intent.putExtra(Intent.EXTRA_TEXT, subject);
                startActivityForResult(intent, ACTIVITY_EDIT_SUBJECT);
            }
        });

        subjectView = (TextView) findViewById(R.id.subject);

        textView = (EditText) findViewById(R.id.text);
        // Returning false leaves the editor action unconsumed, so the EditText keeps its default
        // handling.
        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                return false;
            }
        });
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(final View v, final boolean hasFocus) {
            }
        });

        // Both selectors start with no contact, so a send without a match or pick is refused by
        // checkSend with DIALOG_SEND_ERR_NO_CONTACT.
        contactSelector.setContact(null);
        typeSelector.setContact(null);

        // Fills the form from the launching intent; onNewIntent repeats this for later intents.
        handleIntent(getIntent());

        // Prepares the interstitial ad that finishAndLogSuccess shows before the activity closes.
        initInterstitialAd("YOUR_INTERSTITIAL_AD_ID");
    }

    // ----------------------------------------------------------------
    // END SETUP / CLEANUP CODE
    // ----------------------------------------------------------------

    // ----------------------------------------------------------------
    // START VLActivity methods
    // ----------------------------------------------------------------

    @Override
    protected void onFirstView() {
        // Reports the first view of this page to the user logging engine under PAGE_ID.
        UserLoggingEngine.getInstance().landingPageViewed(PAGE_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Reruns handleIntent on the new intent, so a relaunch replaces the message, subject and
        // contact query, and redoes the contact search or reply lookup.
        handleIntent(intent);
    }

    // ----------------------------------------------------------------
    // END VLActivity methods
    // ----------------------------------------------------------------

    private void handleIntent(final Intent intent) {
        // Missing extras come back as null, so a new intent without them clears the previous
        // message, subject and query.
        message = intent.getStringExtra(EXTRA_MESSAGE);
        subject = intent.getStringExtra(EXTRA_SUBJECT);
        contact = intent.getStringExtra(EXTRA_SEARCH_QUERY);

        recognizerConfidenceScore = intent.getFloatExtra(EXTRA_CONFIDENCE_SCORE, 0);
        // The current isReply value is the default, so a true value from an earlier intent stays
        // unless the new intent sets the extra.
        isReply = intent.getBooleanExtra(EXTRA_IS_REPLY, isReply);

        actionType = ACTION_TYPE_ANY;
        if (intent.hasExtra(EXTRA_ACTION_TYPE)) {
            actionType = intent.getStringExtra(EXTRA_ACTION_TYPE);
        }

        if (intent.hasExtra(EXTRA_PHONE_TYPES)) {
            phoneTypes = intent.getIntArrayExtra(EXTRA_PHONE_TYPES);
        }

        if (intent.hasExtra(EXTRA_SOCIAL_TYPES)) {
            socialType = (MessagingTypeSelector.ContactDataSelection.ContactDataSelectionExtra) intent
                    .getSerializableExtra(EXTRA_SOCIAL_TYPES);
        }

        if (intent.hasExtra(EXTRA_EMAIL_TYPES)) {
            emailTypes = intent.getIntArrayExtra(EXTRA_EMAIL_TYPES);
        }

        // Shows the low-recognition overlay when the inherited confidence value is below 50.
        if (confidence < 50.0f) {
            addLowRecoOverlay();
        }

        // Narrows later matching to the action type and the phone and email type filters; the
        // social type is not passed here.
        contactsMatcher.initialize(actionType, phoneTypes, emailTypes, null);

        // With no subject this hides the subject row, so messages that are not email show no empty
        // subject line.
        updateSubject();

        // Puts the caret after the preset text, e.g. at position 5 for "hello", so dictated or
        // typed text continues at the end, and clears focus so the keyboard does not open at once.
        if (message != null) {
            textView.setText(message);
            if (message.length() != 0) {
                textView.setSelection(message.length());
            }
            textView.clearFocus();
        }

        // A non-empty search query wins; only without one does isReply load the newest inbox
        // message as the recipient.
        if ((contact != null) && (contact.length() > 0)) {
            findContact(contact);
        } else if (isReply) {
            // May return null when the inbox has no message, which is reported with a toast and
            // leaves the selectors empty.
            SMSUtil.TextMessage tm = SMSUtil.getMostRecentMessageFromInbox(this);
            if (tm == null) {
                Toast.makeText(this, R.string.inbox_empty, Toast.LENGTH_LONG).show();
            } else {
                // Builds a contact from the sender's name, id and lookup key and then loads that
                // contact's stored data.
                ContactMatch match = new ContactMatch(tm.name, tm.id, tm.lookupKey, false);

                match.loadAllData(getContentResolver());

                Vector<ContactData> data = match.getAllData();
                if (data != null) {
                    ContactData dataMatch = null;
                    // Compares numbers after stripSeparators removes formatting, so "(555)
                    // 123-4567" and "5551234567" both become "5551234567" and match.
                    for (ContactData cd : data) {
                        String test1 = PhoneNumberUtils.stripSeparators(cd.address);
                        String test2 = PhoneNumberUtils.stripSeparators(tm.address);
                        if (test2.equalsIgnoreCase(test1)) {
                            dataMatch = cd;
                            break;
                        }
                    }

                    // When the sender's number is already stored it is moved to index 0 so it
                    // becomes the default target; otherwise the number from the message is added
                    // as a phone entry, so a reply always has an address.
                    if (dataMatch != null) {
                        // always put this as primary phone (at top of list)
                        data.remove(dataMatch);
                        data.add(0, dataMatch);
                    } else {
                        match.addPhone(new ContactData(match, ContactData.Kind.Phone, tm.address, 2));
                    }
                } else {
                    match.addPhone(new ContactData(match, ContactData.Kind.Phone, tm.address, 2));
                }

                // Both selectors get the same contact; the type selector offers that contact's
                // addresses and checkSend reads the chosen one.
                contactSelector.setContact(match);
                typeSelector.setContact(match);
            }
        }
    }

    // ----------------------------------------------------------------
    // START ACTIVITY RESULT CALLBACK CODE
    // ----------------------------------------------------------------

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Result from ContactSelectActivity, started by onContactSelectorClicked.
        if (requestCode == ACTIVITY_SELECT_CONTACT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The picked contact and the query typed in the picker replace the current
                    // selection.
                    ContactMatch contact = (ContactMatch) data
                            .getSerializableExtra("com.belviren.client.ACTIVITY_RESULT_CONTACT");
                    String query = data.getStringExtra("com.belviren.client.ACTIVITY_RESULT_QUERY");

                    contactSelector.setContact(contact);
                    typeSelector.setContact(contact);
                    contactSelector.setQuery(query);

                    // In portrait the selectors, speak button and, if there is a subject, the
                    // subject row are shown again, undoing what onSoftKeyboardShown hid; in
                    // landscape visibility is left as it is.
                    if (DeviceUtil.newInstance().isPortrait(getWindowManager())) {
                        contactSelector.setVisibility(View.VISIBLE);
                        typeSelector.setVisibility(View.VISIBLE);
                        btnSpeak.setVisibility(View.VISIBLE);
                        if (hasSubject()) {
                            subjectContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else if (requestCode == ACTIVITY_EDIT_SUBJECT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A null result subject makes hasSubject false, so updateSubject hides the
                    // subject row.
                    subject = data.getStringExtra(Intent.EXTRA_TEXT);
                    updateSubject();
                    if (DeviceUtil.newInstance().isPortrait(getWindowManager())) {
                        contactSelector.setVisibility(View.VISIBLE);
                        typeSelector.setVisibility(View.VISIBLE);
                        btnSpeak.setVisibility(View.VISIBLE);
                        if (hasSubject()) {
                            subjectContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        // Called for every request code, including results this method ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateSubject() {
        if (hasSubject()) {
            // Prefixes "subject: " and wraps the subject in a font tag whose colour is the decimal
            // int from R.color.text_special, then renders it with Html.fromHtml.
            String temp = "subject: " + "<font color=" + getResources().getColor(R.color.text_special) + ">" + subject
                    + "</font>";
            subjectView.setText(Html.fromHtml(temp));
        } else {
            // Only hides the row; it becomes visible again through onActivityResult, findContact
            // or onSoftKeyboardHidden, each guarded by hasSubject.
            subjectContainer.setVisibility(View.GONE);
        }
    }

    private boolean hasSubject() {
        // True for any non-empty subject, including one made only of spaces.
        return ((subject != null) && (subject.length() > 0));
    }

    // ----------------------------------------------------------------
    // END ACTIVITY RESULT CALLBACK CODE
    // ----------------------------------------------------------------

    // ----------------------------------------------------------------
    // START RECOGNITION SPECIFIC CODE
    // ----------------------------------------------------------------

    @Override
    protected boolean handleRecognitionText(final String rec) {
        // Dictated text is appended to the message box instead of replacing it, and returning true
        // marks the result as handled here.
        appendText(textView, rec);
        // The same low-confidence overlay check as in handleIntent, applied after each
        // recognition.
        if (confidence < 50.0f) {
            addLowRecoOverlay();
        }
        return true;
    }

    // ----------------------------------------------------------------
    // END RECOGNITION SPECIFIC CODE
    // ----------------------------------------------------------------

    @SuppressWarnings("unused")
    private void runTest() {
        // Runs handleIntent with a search query and ACTION_TYPE_ANY, without a real launch intent.
        Intent i = new Intent();
        i.putExtra(EXTRA_SEARCH_QUERY, "Jedasfadsfsn");
        i.putExtra(EXTRA_ACTION_TYPE, ACTION_TYPE_ANY);

        handleIntent(i);
    }

    // ----------------------------------------------------------------
    // START BACK BUTTON HANDLING SPECIFIC CODE
    // ----------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Back handling in priority order: cancel a running recognizer, else let a visible
        // interstitial handle Back, else go through the same close check as Cancel.
        if (recognizer.isRunning()) {
            recognizer.cancel();
        } else if ((interstitialAdManager != null) && interstitialAdManager.isShown()) {
            interstitialAdManager.onBackPressed();
        } else {
            checkClose();
        }
    }

    // ----------------------------------------------------------------
    // END BACK BUTTON HANDLING SPECIFIC CODE
    // ----------------------------------------------------------------

    // ----------------------------------------------------------------
    // START DIALOG BUILDER CODE
    // ----------------------------------------------------------------

    @Override
    @Deprecated
    protected Dialog onCreateDialog(final int id) {
        // Stores the id in the inherited curDialogID before the dialog is built; each button here
        // then calls removeCurrentDialog.
        curDialogID = id;

        Dialog dialog;

        switch (id) {
        case DIALOG_ABANDON:
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.cancel_uc))
                    .setMessage(getString(R.string.messaging_activity_abandon_message))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            removeCurrentDialog();
                            // Confirming abandonment logs a cancel and finishes without sending.
                            finishAndLogCancel();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            removeCurrentDialog();
                        }
                    }).create();
            break;

        case DIALOG_SEND_ERR_NO_CONTACT:
            dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.messaging_activity_no_contact_selected))
                    .setMessage(getString(R.string.messaging_activity_choose_contact_before_send))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            removeCurrentDialog();
                        }
                    }).create();
            break;

        case DIALOG_SEND_ERR_NO_MSG:
            dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.messaging_activity_no_message))
                    .setMessage(getString(R.string.messaging_activity_create_message))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            removeCurrentDialog();
                        }
                    }).create();
            break;

        case DIALOG_SEND_ERR:
            // Title and text are read from the fields when the dialog is built, so the caller must
            // assign them before showDialog.
            dialog = new AlertDialog.Builder(this).setTitle(errorTitle).setMessage(errorMessage)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            removeCurrentDialog();
                        }
                    }).create();
            break;

        default:
            // Ids not handled here, for example dialogs of the parent activity, go to the
            // superclass.
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    // ----------------------------------------------------------------
    // END DIALOG BUILDER CODE
    // ----------------------------------------------------------------

    // ----------------------------------------------------------------
    // START SCREEN ORIENTATION / SOFT KEYBOARD SPECIFIC CODE
    // ----------------------------------------------------------------

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // No extra work on configuration changes beyond the superclass.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSoftKeyboardShown() {
        // While the keyboard is open, only the message box, the speak button and the parent
        // container's other content stay visible, which leaves room for typing.
        contactSelector.setVisibility(View.GONE);
        typeSelector.setVisibility(View.GONE);
        actionButtons.setVisibility(View.GONE);
        titleContainer.setVisibility(View.GONE);
        btnSpeak.setVisibility(View.VISIBLE);
        if (hasSubject()) {
            // The subject row is only touched when there is a subject, so the GONE set by
            // updateSubject for an empty subject is never overridden.
            subjectContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSoftKeyboardHidden() {
        // Restores everything hidden by onSoftKeyboardShown; the subject row only comes back when
        // there is a subject.
        contactSelector.setVisibility(View.VISIBLE);
        typeSelector.setVisibility(View.VISIBLE);
        actionButtons.setVisibility(View.VISIBLE);
        titleContainer.setVisibility(View.VISIBLE);
        btnSpeak.setVisibility(View.VISIBLE);
        if (hasSubject()) {
            subjectContainer.setVisibility(View.VISIBLE);
        }

    }

    // ----------------------------------------------------------------
    // END SCREEN ORIENTATION / SOFT KEYBOARD SPECIFIC CODE
    // ----------------------------------------------------------------

    // ----------------------------------------------------------------
    // START CONTACT MATCH CALLBACK CODE
    // ----------------------------------------------------------------

    public void onAutoAction(final ContactMatch contact) {
    }

    /**
     * Matching results are not used here; findContact takes its top match directly from the return
     * value of startSearch.
     */
    public void onContactMatchingFinished(final Vector<ContactMatch> matchResults) {
    }

    public void onContactMatchResultsUpdated(final Vector<ContactMatch> matchResults) {
    }

    // ----------------------------------------------------------------
    // END CONTACT MATCH CALLBACK CODE
    // ----------------------------------------------------------------

    // ----------------------------------------------------------------
    // START ACTIVITY INTEREST CODE
    // ----------------------------------------------------------------

    private void findContact(final String name) {
        // Returns the best match for the query, or null when nothing matched.
        ContactMatch topMatch = contactsMatcher.startSearch(name, recognizerConfidenceScore);

        // Selectors are updated even with a null match, which clears any earlier contact so
        // checkSend refuses to send to a stale recipient.
        contactSelector.setContact(topMatch);
        typeSelector.setContact(topMatch);
        contactSelector.setQuery(name);

        if (topMatch == null) {
            // Builds the "no match" text from the string resource with the query as its format
            // argument.
            String msg = String.format(getString(R.string.contact_search_adapter_no_match, name));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else if (DeviceUtil.newInstance().isPortrait(getWindowManager())) {
            contactSelector.setVisibility(View.VISIBLE);
            typeSelector.setVisibility(View.VISIBLE);
            btnSpeak.setVisibility(View.VISIBLE);
            if (hasSubject()) {
                subjectContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Disables Send and Cancel so a second tap cannot start another send or close the screen while
     * one is running.
     */
    private void onPrepareForSend() {
        cancelButton.setEnabled(false);
        sendButton.setEnabled(false);
    }

    /**
     * Every SMS and Facebook outcome, success or failure, runs through here before any toast or
     * error dialog.
     */
    private void onSendDone() {
        cancelButton.setEnabled(true);
        sendButton.setEnabled(true);
        // The null check is needed because the email path and some Facebook paths never create a
        // popup.
        if (progressPopup != null) {
            progressPopup.dismiss();
            progressPopup = null;
        }
    }

    private boolean closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // hideSoftInputFromWindow reports whether the keyboard was actually hidden, so this is
        // false when it was already closed.
        return imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
    }

    private void checkClose() {
        // A first press with the keyboard open only closes the keyboard; the close check runs on a
        // press while it is already hidden.
        if (!closeKeyboard()) {
            String text = textView.getText().toString().trim();
            // Whitespace-only text counts as empty, so the screen closes without asking; any real
            // text brings up the abandon dialog.
            if (text.length() == 0) {
                finishAndLogCancel();
            } else {
                showDialog(DIALOG_ABANDON);
            }
        }
    }

    /**
     * Logs the action under PAGE_ID, then leaves finishing to showInterstitialAdAndFinish instead
     * of calling finish directly.
     */
    protected void finishAndLogSuccess(final String taskType) {
        UserLoggingEngine.getInstance().landingPageAction(PAGE_ID, null, false);

        showInterstitialAdAndFinish();
    }

    /**
     * Logs a cancel for this page and finishes without showing the interstitial.
     */
    protected void finishAndLogCancel() {
        UserLoggingEngine.getInstance().landingPageCanceled(PAGE_ID, null);
        finish();
    }

    private void checkSend() {
        // Validation order: a missing contact is reported before a missing message; a message of
        // only spaces counts as missing.
        if (contactSelector.getContact() == null) {
            showDialog(DIALOG_SEND_ERR_NO_CONTACT);
        } else if (textView.getText().toString().trim().length() == 0) {
            showDialog(DIALOG_SEND_ERR_NO_MSG);
        } else {
            ContactMatch contact = contactSelector.getContact();
            // The type selector's choice decides the path: phone number sends SMS, email hands off
            // to a mail app, Facebook posts through FacebookAPI.
            MessagingTypeSelector.ContactDataSelection data = typeSelector.getSelection();

            if (data.selection.isPhoneNumber()) {
                // Before dispatch, contact use is recorded with the matcher and the accepted text
                // is reported to the recognition server.
                contactsMatcher.notifyContactUsed(contact.primaryContactID, data.selection.address);
                sendAcceptedText(data.selection, textView.getText().toString(), contact.primaryDisplayName);
                onPrepareForSend();
                closeKeyboard();
                progressPopup = new ProgressPopup(this);
                progressPopup.hideButtons().setStatus(getString(R.string.sending_ellipsis)).show();
                // The result arrives through the callback; both outcomes call onSendDone first,
                // success shows a toast and finishes, failure shows resultMessage in
                // DIALOG_SEND_ERR and keeps the draft.
                SMSUtil.sendSMS(this, data.selection.address, textView.getText().toString(), new SMSUtil.SMSSendCallback() {
                    @Override
                    public void onSMSSent(final Uri sendUri, final boolean sent, final int resultCode, final String resultMessage) {
                        if (sent) {
                            onSendDone();
                            Toast.makeText(MessagingActivity.this, getString(R.string.messaging_activity_message_sent),
                                    Toast.LENGTH_LONG).show();
                            finishAndLogSuccess("sent-sms");
                        } else {
                            onSendDone();
                            errorTitle = getString(R.string.messaging_activity_message_not_sent);
                            errorMessage = resultMessage;
                            showDialog(DIALOG_SEND_ERR);
                        }
                    }
                });
            } else if (data.selection.isEmail()) {
                contactsMatcher.notifyContactUsed(contact.primaryContactID, data.selection.address);
                sendAcceptedText(data.selection, textView.getText().toString(), contact.primaryDisplayName);
                onPrepareForSend();

                Intent action = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL takes a String array, even for a single address; the subject is only
                // added when there is one.
                action.putExtra(Intent.EXTRA_EMAIL, new String[] { data.selection.address });
                if (hasSubject()) {
                    action.putExtra(Intent.EXTRA_SUBJECT, subject);
                }
                action.putExtra(Intent.EXTRA_TEXT, textView.getText().toString());
                // The message/rfc822 type limits the chooser to apps that handle email.
                action.setType("message/rfc822");

                startActivity(action);
                // Finishes right after handing the message to the mail app, so success is logged
                // before the user actually sends from there.
                finishAndLogSuccess("sent-email");
            } else if (data.selection.isFacebook()) {
                // Facebook sending needs the facebook_account setting to be true; otherwise the
                // account screen opens and nothing is sent on this press.
                boolean isLoggedIn = Settings.getBoolean("facebook_account", false);

                if (!isLoggedIn) {
                    Intent intent = new Intent(this, SocialAccountActivity.class);
                    intent.putExtra(Intent.EXTRA_INTENT, FacebookAPI.TYPE_INTENT);
                    intent.setAction(Intent.ACTION_MAIN);

                    startActivityForResult(intent, 8);
                } else {
                    contactsMatcher.notifyContactUsed(contact.primaryContactID, data.selection.address);
                    sendAcceptedText(data.selection, textView.getText().toString(), contact.primaryDisplayName);
                    onPrepareForSend();

                    FacebookAPI api = new FacebookAPI(this);

                    // Only the wall post branch reaches FacebookAPI; the message branch records
                    // the type and shows DIALOG_SEND_ERR.
                    if (data.extra == MessagingTypeSelector.ContactDataSelection.ContactDataSelectionExtra.FacebookMessage) {
                        MessagingUtil.notifyFacebookTypeUsed(contact.primaryContactID, MessagingUtil.FacebookType.Message);
                        onSendDone();
                        errorTitle = "TODO";
                        errorMessage = "Waiting on API access.";
                        showDialog(DIALOG_SEND_ERR);
                    } else if (data.extra == MessagingTypeSelector.ContactDataSelection.ContactDataSelectionExtra.FacebookWallPost) {
                        MessagingUtil.notifyFacebookTypeUsed(contact.primaryContactID, MessagingUtil.FacebookType.WallPost);

                        String address = data.selection.address;

                        // An address made only of digits is used directly as the user id, e.g.
                        // "12345" posts at once, while "abc" or an empty address first looks up
                        // the user by name.
                        if ((address != null) && (address.length() > 0) && address.matches("\\d+")) {
                            closeKeyboard();
                            progressPopup = new ProgressPopup(this);
                            progressPopup.hideButtons().setStatus(getString(R.string.sending_ellipsis)).show();
                            api.sendWallPost(address, textView.getText().toString());
                        } else {
                            closeKeyboard();
                            progressPopup = new ProgressPopup(this);
                            progressPopup.hideButtons().setStatus(getString(R.string.messaging_activity_finding_user)).show();
                            if (contact.hasExtraNames()) {
                                // Lookup names are the display name followed by every extra name,
                                // e.g. two extra names give an array of three with the display
                                // name at index 0.
                                String[] names = new String[contact.getExtraNames().size() + 1];
                                names[0] = contact.primaryDisplayName;
                                for (int i = 0; i < contact.getExtraNames().size(); i++) {
                                    names[i + 1] = contact.getExtraNames().elementAt(i);
                                }
                                // The lookup result arrives in onFacebookAPIMethod as method
                                // "finduserid", which then sends the post.
                                api.findUserIDWithNames(names);
                            } else {
                                api.findUserIDWithName(contact.primaryDisplayName);
                            }
                        }
                    }
                }
            }
        }
    }

    // ----------------------------------------------------------------
    // END ACTIVITY INTEREST CODE
    // ----------------------------------------------------------------

    // ----------------------------------------------------------------
    // START MESSAGE TYPE LISTENER CALLBACK CODE
    // ----------------------------------------------------------------

    private void sendAcceptedText(final ContactData selection, final String message, final String contactName) {
        // Builds an AcceptedText element tagged with the selection's type, holding the message
        // text and the contact name, and sends it to the server as recognition statistics.
        String acceptedType = selection.getAcceptedTextTagStringForMessaging();

        SRStatisticsCollection collection = new SRStatisticsCollection();

        StringBuffer text = new StringBuffer();
        text.append("<AcceptedText pt=\"");
        text.append(acceptedType);
        text.append("\">");

        text.append("<Tag u=\"text\">");
        // Message and contact name are escaped before insertion; the type attribute is inserted as
        // returned.
        text.append(escapeXml(message));
        text.append("</Tag>");

        text.append("<Tag u=\"contact\">");
        text.append(escapeXml(contactName));
        text.append("</Tag>");

        text.append("</AcceptedText>");

        collection.setAcceptedText(text.toString());
        RecognitionManager.getInstance().sendStatsToServer(collection);
    }

    // escapes markup characters so user text cannot alter the accepted-text XML
    private static String escapeXml(final String value) {
        // A null value stays null, and StringBuffer.append(null) then writes the four characters
        // "null" into the element.
        return (value == null) ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Popup and type changes need no handling; checkSend reads the current selection when Send is
     * pressed.
     */
    public void onTypeSelectorPopupChanged(final MessagingTypeSelector typeSelector, final BetterPopupWindow popup, final boolean opened) {
    }

    public void onTypeSelectorTypeChanged(final MessagingTypeSelector typeSelector,
            final MessagingTypeSelector.ContactDataSelection selection) {
    }

    // ----------------------------------------------------------------
    // END MESSAGE TYPE LISTENER CALLBACK CODE
    // ----------------------------------------------------------------

    // ----------------------------------------------------------------
    // START MESSAGE LISTENER CALLBACK CODE
    // ----------------------------------------------------------------

    public void onContactSelectorClicked(final MessagingContactSelector contactSelector, final ContactMatch contact) {
        // Opens the contact picker with the current contact and the same type filters, so its list
        // matches what this screen can send to.
        Intent intent = new Intent(this, ContactSelectActivity.class);

        intent.putExtra("com.belviren.client.contactMatch", contact);
        // The previous query is only passed along when a contact is already set.
        if (contactSelector.getContact() != null) {
            intent.putExtra("com.belviren.client.contact_query", contactSelector.getQuery());
        }
        intent.putExtra(EXTRA_ACTION_TYPE, actionType);
        intent.putExtra(EXTRA_PHONE_TYPES, phoneTypes);
        intent.putExtra(EXTRA_SOCIAL_TYPES, socialType);
        intent.putExtra(EXTRA_EMAIL_TYPES, emailTypes);
        // Flags that the picker was opened from messaging.
        intent.putExtra("com.belviren.client.EXTRA_FROM_MESSAGING", true);

        // The pick comes back under ACTIVITY_SELECT_CONTACT and updates both selectors.
        startActivityForResult(intent, ACTIVITY_SELECT_CONTACT);
    }

    // ----------------------------------------------------------------
    // END MESSAGE LISTENER CALLBACK CODE
    // ----------------------------------------------------------------

    public void onFacebookAPILogin(final FacebookAPI api, final int code, final Bundle params) {
    }

    public void onFacebookAPIMethod(final FacebookAPI api, final int code, final String method, final Bundle params) {
        // Runs on the UI thread because it touches views and dialogs; runOnUiThread posts the work
        // when called from another thread and runs it at once on the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // Method names are compared case-insensitively; replies for any other method are
                // ignored.
                if (method.equalsIgnoreCase("finduserid")) {
                    // Only code 901 with both a name and an id leads to the wall post; a reply
                    // missing either, or any other code, ends the send with an error dialog.
                    if (code == 901) {
                        String name = params.getString("name");
                        String id = params.getString("id");
                        if ((name == null) || (id == null)) {
                            onSendDone();
                            errorTitle = getString(R.string.messaging_activity_facebook_error);
                            errorMessage = getString(R.string.messaging_activity_facebook_unknown_user);
                            showDialog(DIALOG_SEND_ERR);
                        } else {
                            // progressPopup was created in checkSend before the lookup started, so
                            // it is still open here and switches from "finding user" to "sending".
                            progressPopup.setStatus(getString(R.string.sending_ellipsis));
                            api.sendWallPost(id, textView.getText().toString());
                        }
                    } else {
                        onSendDone();
                        errorTitle = getString(R.string.messaging_activity_facebook_error);
                        errorMessage = getString(R.string.messaging_activity_facebook_access_error);
                        showDialog(DIALOG_SEND_ERR);
                    }
                } else if (method.equalsIgnoreCase("wallpost")) {
                    // Code 901 finishes the activity with a sent toast; any other code re-enables
                    // the buttons and shows the update error, keeping the draft for another try.
                    if (code == 901) {
                        onSendDone();
                        Toast.makeText(MessagingActivity.this, getString(R.string.messaging_activity_message_sent),
                                Toast.LENGTH_LONG).show();
                        finishAndLogSuccess("sent-facebook-wallpost");
                    } else {
                        onSendDone();
                        errorTitle = getString(R.string.messaging_activity_facebook_error);
                        errorMessage = getString(R.string.messaging_activity_facebook_update_error);
                        showDialog(DIALOG_SEND_ERR);
                    }
                }
            }
        });
    }
}
