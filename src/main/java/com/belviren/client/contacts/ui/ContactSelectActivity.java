/*
 * Lets the user pick one contact for a message, call or similar action, and hands it back to the
 * caller as an activity result. The incoming intent sets the action type, the allowed phone and
 * email types and an optional starting query. With no query the list shows recents; with a query,
 * the text is placed in the search field. Text typed or spoken into the field reaches
 * onTextChanged through the TextWatcher. That method hides the recents/favorites tabs, switches
 * the list to a ContactSearchAdapter and starts an asynchronous ContactMatcher search whose
 * listener callbacks fill that adapter. Clearing the field brings the tabs back, and tapping a row
 * returns the contact and the current text, then finishes.
 */
package com.belviren.client.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belviren.client.R;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.contacts.ContactMatchListener;
import com.belviren.client.contacts.ContactMatcher;
import com.belviren.client.contacts.ContactType;
import com.belviren.client.messaging.MessagingTypeSelector;
import com.belviren.client.ui.RelativeLayout;
import com.belviren.client.ui.VLActivity;
import com.belviren.client.userlogging.UserLoggingEngine;

import java.util.Vector;

/**
 * Dialog to choose from a list of possible recipients for a Message or
 * email, etc.
 */
public class ContactSelectActivity extends VLActivity implements ContactMatchListener, AdapterView.OnItemClickListener {
    
    /**
     * Action type used when the intent carries no EXTRA_ACTION_TYPE; handleIntent resets
     * actionType to it for every intent.
     */
    public final static String ACTION_TYPE_DEFAULT = "message";
    
    /** Input extra: Query to match against contacts */
    public final static String EXTRA_CONTACT_QUERY = "com.belviren.client.contact_query";
    
    /**
     * Input extra: a serialized ContactMatch, stored in contact.
     */
    public final static String EXTRA_CONTACT_MATCH = "com.belviren.client.contactMatch";
    /**
     * Input extra: action type string given to ContactMatcher.initialize and to ContactType.of for
     * the recents and favorites adapters.
     */
    public final static String EXTRA_ACTION_TYPE = "com.belviren.client.action";
    /**
     * Input extra: int array of phone types passed to the matcher.
     */
    public final static String EXTRA_PHONE_TYPES = "com.belviren.client.phoneTypes";
    /**
     * Input extra: a serialized ContactDataSelectionExtra, stored in socialTypes.
     */
    public final static String EXTRA_SOCIAL_TYPES = "com.belviren.client.socialTypes";
    /**
     * Input extra: int array of email types passed to the matcher.
     */
    public final static String EXTRA_EMAIL_TYPES = "com.belviren.client.emailTypes";
    public final static String EXTRA_SEARCH_QUERY = "query";
    /**
     * Input extra: when true, the badge shows the messaging icon.
     */
    public final static String EXTRA_FROM_MESSAGING = "com.belviren.client.EXTRA_FROM_MESSAGING";
    
    /**
     * Result extra holding the chosen ContactMatch.
     */
    public final static String ACTIVITY_RESULT_CONTACT = "com.belviren.client.ACTIVITY_RESULT_CONTACT";
    /**
     * Result extra holding the search field text at the moment a row was tapped.
     */
    public final static String ACTIVITY_RESULT_QUERY = "com.belviren.client.ACTIVITY_RESULT_QUERY";
    
    /**
     * Page id reported to UserLoggingEngine for the view, cancel and action events.
     */
    private final static String PAGE_ID = "contact-select";
    /**
     * Field id passed to startListening when the speak button is pressed.
     */
    private final static String FIELD_ID_CONTACT_SELECT = "vp_dial";
    
    /**
     * Non-null once handleIntent has run; onBackPressed logs a cancel only after that.
     */
    private String actionType; 
    /**
     * Overwritten only when an intent carries EXTRA_CONTACT_QUERY, so a later intent without it
     * keeps the earlier query.
     */
    private String query;
    
    private ImageView badge;
    private LinearLayout tabContainer;
    private RelativeLayout container;
    private ImageButton speakBtn;
    private ViewGroup topContainer;
    private Button tab0;
    private Button tab1;
    private EditText textField;
    private ListView listView;
    
    /**
     * Like query, these filters keep their previous values when a later intent omits them.
     */
    private int[] phoneTypes;
    private MessagingTypeSelector.ContactDataSelection.ContactDataSelectionExtra socialTypes;
    private int[] emailTypes;
    
    /**
     * Reports results back to this activity through the ContactMatchListener methods below.
     */
    private ContactMatcher contactsMatcher;
    
    private ContactMatch contact;
    /**
     * Created on the first switch to search results and reused afterwards; it is non-null whenever
     * tabsShown is false, which the search callbacks rely on.
     */
    private ContactSearchAdapter searchAdapter;
    
    /**
     * Lets onTextChanged switch adapters only on the transition between empty and non-empty text,
     * not on every keystroke.
     */
    private boolean tabsShown = true;
    
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        unpackSavedInstanceState(savedInstance);
        
        contactsMatcher = new ContactMatcher(this, this);
        setContentView(R.layout.contact_select_activity);
        
        badge = (ImageView)findViewById(R.id.activity_badge);
        tabContainer = (LinearLayout)findViewById(R.id.tab_container);
        topContainer = (ViewGroup)findViewById(R.id.top_container);
        container = (RelativeLayout)findViewById(R.id.parent_container);
        setParentContainer(container);
        
        listView = (ListView)findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        
		textField = (EditText)this.findViewById(R.id.contact_field);
        // afterTextChanged sees the whole edited text, and it also fires for programmatic setText,
        // so an intent query or recognized speech starts a search just as typing does.
        textField.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void afterTextChanged(Editable s) {
				ContactSelectActivity.this.onTextChanged(s.toString());
			}
		});

        speakBtn = (ImageButton)findViewById(R.id.btn_speak);
        // Hides the keyboard before starting speech input for this field; the recognized text
        // comes back through handleRecognitionText.
        speakBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
	            closeKeyboard(textField);
	            startListening(FIELD_ID_CONTACT_SELECT);
            }
        });
        
        tab0 = (Button)findViewById(R.id.tab_0);
        tab1 = (Button)findViewById(R.id.tab_1);
        
        tab0.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View arg0) {
		        onTabClicked(tab0);
	        }
        });
        
        tab1.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View arg0) {
		        onTabClicked(tab1);
	        }
        });

        // Runs last because it uses the views and the matcher set up above.
        handleIntent(getIntent());
    }
    
    @Override
    protected View getStartListeningButton() {
    	return speakBtn;
    }
    
    /* (non-Javadoc)
     * @see com.belviren.client.ui.VLActivity#handleRecognitionText(java.lang.String)
     */
    @Override
    protected boolean handleRecognitionText(String rec) {
    	// Setting the field fires the TextWatcher, so recognized speech starts a search.
    	setText(textField, rec);
        if (confidence < 50) {
            addLowRecoOverlay();
        }
    	return true;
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
    public void onBackPressed() {
        if (this.actionType != null) {
            UserLoggingEngine.getInstance().landingPageCanceled(PAGE_ID, null);
        }
        super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	handleIntent(intent);
    }
    
    /**
     * Each field is updated only when its extra is present, so values from an earlier intent
     * survive onNewIntent; actionType is the exception and falls back to the default.
     */
    private void handleIntent(Intent intent) {
        if (intent.hasExtra(EXTRA_CONTACT_MATCH)) {
        	contact = (ContactMatch)intent.getSerializableExtra(EXTRA_CONTACT_MATCH);
        }
        if (intent.hasExtra(EXTRA_CONTACT_QUERY)) {
        	query = intent.getStringExtra(EXTRA_CONTACT_QUERY);
        }
        if (confidence < 50) {
            addLowRecoOverlay();
        }
        actionType = ACTION_TYPE_DEFAULT;
        if (intent.hasExtra(EXTRA_ACTION_TYPE)) {
        	actionType = intent.getStringExtra(EXTRA_ACTION_TYPE);
        }
        if (intent.hasExtra(EXTRA_PHONE_TYPES)) {
        	phoneTypes = intent.getIntArrayExtra(EXTRA_PHONE_TYPES);
        }
        if (intent.hasExtra(EXTRA_SOCIAL_TYPES)) {
        	socialTypes = (MessagingTypeSelector.ContactDataSelection.ContactDataSelectionExtra)intent.getSerializableExtra(EXTRA_SOCIAL_TYPES);
        }
        if (intent.hasExtra(EXTRA_EMAIL_TYPES)) {
        	emailTypes = intent.getIntArrayExtra(EXTRA_EMAIL_TYPES);
        }
        
        if (intent.getBooleanExtra(EXTRA_FROM_MESSAGING, false)) {        
        	badge.setImageResource(R.drawable.icon_msg);
        }
        
        // The matcher is re-initialized for every intent with the current action type and filters.
        contactsMatcher.initialize(actionType, phoneTypes, emailTypes, null);
        
    	// For example, a query of "  " trims to empty and shows recents, while "ann" is put in the
    	// field, which starts a search through the watcher.
    	if (query != null && query.trim().length() > 0) {
    		textField.setText(query);
    		textField.clearFocus();
    	} else {
    		onTabClicked(tab0);
    	}
    }
    
    @Override
    protected void onFirstView() {
    	UserLoggingEngine.getInstance().landingPageViewed(PAGE_ID);
    }

    /**
     * Selecting tab0 loads recents and tab1 loads favorites. The selected tab is disabled so
     * tapping it again does not reload, and the other tab gets a transparent background and is
     * re-enabled.
     */
    private void onTabClicked(Button tab) {
    	Button selected, unselected;
    	if (tab == tab0) {
    		selected = tab0;
    		selected.setBackgroundResource(R.drawable.tab_right_normal);
    		unselected = tab1;
    		onShowRecents();
    	} else {
    		selected = tab1;
    		selected.setBackgroundResource(R.drawable.tab_left_normal);
    		unselected = tab0;
    		onShowFavorites();
    	}
    	selected.setTextColor(0xFF585858);
    	selected.setEnabled(false);
    	unselected.setBackgroundColor(0x00000000);
    	unselected.setTextColor(0xFFFFFFFF);
    	unselected.setEnabled(true);
    }
    
    private void onShowRecents() {
		// A fresh adapter is built on every tab switch and filled asynchronously after it is
		// attached to the list.
		ContactAdapter adapter = new ContactAdapter.RecentsAdapter(this, ContactType.of(actionType));
		listView.setAdapter(adapter);
		adapter.populateAsync();
    }
    private void onShowFavorites() {
		ContactAdapter adapter = new ContactAdapter.FavoritesAdapter(this, ContactType.of(actionType));
		listView.setAdapter(adapter);
		adapter.populateAsync();
    }
    
    private void onShowSearchResults() {
    	if (searchAdapter == null) {
    		searchAdapter = new ContactSearchAdapter(this);
    	}
		listView.setAdapter(searchAdapter);
    }
    
    private void onHideTabs() {
    	tabsShown = false;
    	tabContainer.setVisibility(View.GONE);
    	onShowSearchResults();
    }
    private void onShowTabs() {
    	tabsShown = true;
    	tabContainer.setVisibility(View.VISIBLE);
    	// Returning to the tabs always reselects recents, whatever tab was active before.
    	onTabClicked(tab0);
    }
    
    @Override
    protected void onSoftKeyboardShown() {
    	super.onSoftKeyboardShown();
    	// While the keyboard is up, the top area is hidden and a plain background is used;
    	// onSoftKeyboardHidden restores both.
    	topContainer.setVisibility(View.GONE);
    	container.setBackgroundColor(0xFF000000);
    }
    @Override
    protected void onSoftKeyboardHidden() {
    	super.onSoftKeyboardHidden();
    	topContainer.setVisibility(View.VISIBLE);
    	container.setBackgroundResource(R.drawable.background);
    }
    private boolean closeKeyboard() {
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
    }
    
    /**
     * For example, typing "a" while tabs show hides them and searches for "a", and further
     * keystrokes only search again. Deleting back to "" or to whitespace shows the tabs and
     * recents without searching.
     */
    private void onTextChanged(String text) {
    	text = text.trim();
    	if (text.length() == 0) {
    		if (! tabsShown) {
    			onShowTabs();
    		}
    	} else {
    		if (tabsShown) {
    			onHideTabs();
    			onShowSearchResults();
    		}
    		// The adapter is told about the new search before the async search starts, so it is
    		// ready when results arrive.
    		searchAdapter.onStartSearch(text);
    		contactsMatcher.startSearchAsync(text, 100.0f);
    	}
    }
    
    /** Callback used for notification when a contact has been auto selected */
	@Override
    public void onAutoAction(ContactMatch contact) {
    }
	
	/** Callbacks used for notification that new search results are available */
    @Override
    public void onContactMatchResultsUpdated(Vector<ContactMatch> contacts) {
    	// Each partial result set replaces the adapter's contents.
    	searchAdapter.setContactMatches(contacts);
    }
    @Override
    public void onContactMatchingFinished(Vector<ContactMatch> contacts) {
    	// The final list is applied before the adapter is told the search has ended.
    	searchAdapter.setContactMatches(contacts);
    	searchAdapter.onFinishSearch();
    }

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	Vector<ContactMatch> contacts = null;
		if (listView.getAdapter() instanceof ContactAdapter) {
			ContactAdapter adapter = (ContactAdapter)listView.getAdapter();
	        contacts = adapter.getContacts();
		} else if (listView.getAdapter() instanceof ContactSearchAdapter) {
			ContactSearchAdapter adapter =  (ContactSearchAdapter)listView.getAdapter();
	        contacts = adapter.getContacts();
		}
        if (contacts != null && contacts.size() > 0) {
        	ContactMatch selectedContact = contacts.get(position);
        	
            Intent result = new Intent();
            result.putExtra(ACTIVITY_RESULT_CONTACT, selectedContact);
            result.putExtra(ACTIVITY_RESULT_QUERY, textField.getText().toString());
            // The current text goes back with the contact, so the caller also gets what was typed
            // or spoken.
            setResult(RESULT_OK, result);
            
            closeKeyboard();
            finish();
            // The action is logged after finish has been requested.
            UserLoggingEngine.getInstance().landingPageAction(PAGE_ID,null,false);
        }
	}
}
