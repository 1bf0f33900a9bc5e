/*
 * Shows a contact picker that ends in a phone call, an e-mail or an SMS. The launching intent
 * supplies the action type, the detail types, an initial query and a recognizer confidence score,
 * and the activity sends each query to a VLContactsMatcher. Results appear as a top-choice header
 * above a ContactsListAdapter list. Typed text and voice results reach the search through one
 * Handler, which also runs the auto-dial and delayed-finish events. The matcher calls back
 * onItemSelected or onAutoAction, which build the platform intent or start AutoDialActivity for a
 * countdown.
 */
package com.belviren.client.contacts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.android.core.asr.AndroidMsgDialog;
import com.belviren.client.android.core.asr.AndroidRecognitionManager;
import com.belviren.client.asr.ResultDispatcher;
import com.belviren.client.core.asr.RecognitionTarget;
import com.belviren.client.core.contacts.ContactsMatcherListener;
import com.belviren.client.core.contacts.DisplayItem;
import com.belviren.client.core.contacts.BelvirenContact;
import com.belviren.client.core.logging.Logger;
import com.belviren.client.core.recognizer.SRContext;
import com.belviren.client.core.recognizer.results.SRRecognitionResponse;
import com.belviren.client.core.recognizer.results.TaggedResults;
import com.belviren.client.settings.Settings;
import com.belviren.client.ui.VLActivity;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.vvs.VVSDispatcher;

public class ContactSelectActivity extends VLActivity implements ContactsMatcherListener {
	/**
	 * Keys of the extras read by onCreate and extractExtras; the phone and email type arrays go
	 * unchanged into the matcher's initialize call.
	 */
	public static final String EXTRA_PHONE_TYPES = "com.belviren.client.phoneTypes";
	public static final String EXTRA_EMAIL_TYPES = "com.belviren.client.emailTypes";
	public static final String EXTRA_TITLE = "com.belviren.client.title";
	public static final String EXTRA_ACTION_TYPE = "com.belviren.client.action";
	public static final String EXTRA_SUBJECT = "com.belviren.client.subject";
	public static final String EXTRA_MESSAGE = "com.belviren.client.message";
	public static final String EXTRA_CONFIDENCE_SCORE = "com.belviren.client.confidenceScore";
	public static final String EXTRA_AUTODIAL_ENABLED = "com.belviren.client.autodial.enabled";
	public static final String EXTRA_AUTODIAL_COUNTDOWN_ENABLED = "com.belviren.client.autodialcountdown.enabled";
	public static final String EXTRA_AUTODIAL_COUNTDOWN_TIME_MS = "com.belviren.client.autodialcountdown.msec";
	/**
	 * Message codes for m_eventHandler: a debounced typed search, a search carrying a recognized
	 * string under EXTRA_SEARCH_QUERY, the countdown screen, and closing this activity.
	 */
	static final int EVENT_SEARCH = 0;
	static final int EVENT_SEARCH_WITH_QUERY = 1;
	static final int EVENT_AUTO_DIAL = 2;
	static final int EVENT_FINISH = 3;
	public static final String ACTION_TYPE_CALL = "call";
	public static final String ACTION_TYPE_EMAIL = "email";
	public static final String ACTION_TYPE_SMS = "sms";
	/**
	 * Milliseconds between launching an action and EVENT_FINISH; onWindowFocusChanged drops the
	 * pending finish on focus loss, so the timer only closes the screen if it keeps focus for the
	 * whole 8 seconds.
	 */
	public static final int TASK_FINISH_TIMEOUT = 8000;
	public static final String EXTRA_SEARCH_QUERY = "query";
	
	static private Logger log = Logger.getLogger(ContactSelectActivity.class);
	
	int[] m_phoneTypes, m_emailTypes;
	String m_actionType;
	String m_subject;
	String m_message;
	/**
	 * Passed to every search; stays 0 when the launching intent has no score extra.
	 */
	float m_recognizerConfidenceScore = 0;
	boolean m_autodialCountdownEnabled = false;
	/**
	 * Countdown passed to AutoDialActivity; 4000 unless the intent overrides it.
	 */
	int m_autodialCountdownTimeMs = 4000;
	
	/**
	 * Saved across recreation, so onAutoAction acts at most once even after a rotation.
	 */
	boolean m_autoActionAttempted = false;
	/**
	 * Restored from the bundle so a recreated screen does not log the landing page view again.
	 */
	boolean m_firstView = true;
	
	VLContactsMatcher m_contactsMatcher = null;
	ContactsListAdapter m_contactAdapter; 
	
	/**
	 * Null until the first search; executeSearch uses that to tell the initial search from later
	 * ones.
	 */
	protected String m_currentSearchText = null;

	ListView m_listView;
	View m_topChoiceView;
	ImageButton m_speakButton;
	EditText m_searchBox;
	private Handler m_eventHandler;
	private String m_pageId = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring first lets the saved flags replace the field defaults before anything reads
		// them.
		unpackSavedInstanceState(savedInstanceState);
		
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		// A window feature must be requested before setContentView, which is why setTitle waits
		// until after the layout is set.
		if ((title == null) || (title.length() == 0)) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		this.setContentView(R.layout.contact_select_screen);
		
		extractExtras(getIntent());
		
		if ((title != null) && (title.length() > 0)) {
		    setTitle(title);
		}

		m_contactsMatcher = new VLContactsMatcher(this, this);
		m_contactAdapter = new ContactsListAdapter(this, m_contactsMatcher);

		
		// 0 = no auto-dial, 1 = only when confident, 2 = always
		int autoDialType = 0;
		// Worked cases: setting "always" with the autodial extra absent (it defaults to true)
		// gives type 2, "confident" gives 1, and any other value, or the extra set to false,
		// leaves 0.
		String autodial = Settings.getEnum("auto_dial", "confident");
		boolean autoDialEnabled = getIntent().getBooleanExtra(EXTRA_AUTODIAL_ENABLED, true);
		if (autoDialEnabled) {
			if ("always".equalsIgnoreCase(autodial)) {				
				autoDialType = 2;
			} else if ("confident".equalsIgnoreCase(autodial)) {
				autoDialType = 1;
			}
		}
		log.info("Got autoDial " + autodial + " type " + autoDialType);
		m_contactsMatcher.setAutoActionType(autoDialType);
		
		m_topChoiceView = View.inflate(this, R.layout.contact_top_choice_item, null);
		m_listView = (ListView) this.findViewById(R.id.listview_contacts_other);
		// The header is not selectable and shifts list positions by one, so the click listener
		// reads the row's DisplayItem tag instead of using the position.
		m_listView.addHeaderView(m_topChoiceView,null,false);
		
		m_listView.setAdapter(m_contactAdapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    			int pos, long id) {
            	VVSDispatcher.cancelTTS();
            	
                DisplayItem di = (DisplayItem)view.getTag();                
                // Rows without a DisplayItem tag are ignored; for tagged rows the matcher decides,
                // then calls back onItemSelected.
                if (di != null) {
					m_contactsMatcher.onItemSelected(di.getContactId(), di.getContactDetail().getAddress());
                }
            }
        });
        
		m_speakButton = (ImageButton) this.findViewById(R.id.btn_speak_again);
		m_speakButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startRecognition();
			}
		});
        
		m_searchBox = (EditText) this.findViewById(R.id.edittext_contact_search);
		m_searchBox.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				VVSDispatcher.cancelTTS();
				// Each keystroke replaces the pending search, so typing three letters quickly
				// yields one search 100 ms after the last key.
				m_eventHandler.removeMessages(EVENT_SEARCH);
				m_eventHandler.sendEmptyMessageDelayed(EVENT_SEARCH, 100);
			}				
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});

		
		m_eventHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case EVENT_SEARCH:
					// Drops any further queued copies so the box is searched once.
					this.removeMessages(EVENT_SEARCH);
					executeSearch(m_searchBox.getText().toString(), m_recognizerConfidenceScore);
					break;
				case EVENT_SEARCH_WITH_QUERY:
					Bundle data = msg.getData();
					String query = data.getString(EXTRA_SEARCH_QUERY);
					// Setting the text also fires the watcher and queues EVENT_SEARCH; when it
					// runs, the text equals m_currentSearchText and executeSearch drops it as a
					// duplicate.
					m_searchBox.setText(query);
					// Moves the cursor to the end of the recognized text so further typing appends
					// to it.
					m_searchBox.setSelection(m_searchBox.getText().length());
					executeSearch(query, m_recognizerConfidenceScore);
					break;
				case EVENT_AUTO_DIAL:
					// The top choice fields come from the adapter; the countdown result returns
					// through onActivityResult.
					Intent i = new Intent(ContactSelectActivity.this, AutoDialActivity.class);
					i.putExtra("com.belviren.client.autodial.name", m_contactAdapter.m_topChoiceName);
					i.putExtra("com.belviren.client.autodial.contact_id", m_contactAdapter.m_topChoiceId);
					i.putExtra("com.belviren.client.autodial.address", m_contactAdapter.m_topChoiceDetailAddress);
					i.putExtra("com.belviren.client.autodial.address_type", m_contactAdapter.m_topChoiceDetailType);
					i.putExtra("com.belviren.client.autodial.countdownTime", m_autodialCountdownTimeMs);					
					// NO_HISTORY keeps the countdown screen off the back stack once it is left.
					i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					startActivityForResult(i, 0);
					break;
				case EVENT_FINISH:
					finish();
					break;
				}
				
			}
		};
        
		if (ACTION_TYPE_CALL.equals(m_actionType)) {
			m_pageId = "voicecall";
		} else if (ACTION_TYPE_EMAIL.equals(m_actionType)) {
			m_pageId = "email";
		} else if (ACTION_TYPE_SMS.equals(m_actionType)) {
			m_pageId = "sms";
		}
		
		// After a restore m_firstView is false, so the view is logged only by the first instance.
		if (m_firstView) {
			if ((m_pageId != null) && m_firstView) {
				UserLoggingEngine.getInstance().landingPageViewed(m_pageId);
			}
			m_firstView = false;
		}
		
		// The matcher must know the action and detail types before the first search below.
		m_contactsMatcher.initialize(m_actionType, m_phoneTypes, m_emailTypes);

		// Setting the text queues a debounced search through the watcher, but the search runs
		// immediately here; the queued one, finding the same text 100 ms later, is dropped as a
		// duplicate, so this initial search keeps the auto-action type chosen above.
		String query = getIntent().getStringExtra(EXTRA_SEARCH_QUERY);
		m_searchBox.setText(query);
		m_searchBox.clearFocus();		
		// Do an initial search with whatever the text box has
		executeSearch(query, m_recognizerConfidenceScore);
		
	}
	
	/**
	 * Only search messages are removed; a queued auto-dial or finish message is left in place.
	 */
	void clearEvents() {
		m_eventHandler.removeMessages(EVENT_SEARCH);
		m_eventHandler.removeMessages(EVENT_SEARCH_WITH_QUERY);		
	}
	
	@Override
	public void onStop() {
		clearEvents();
		super.onStop();
		VVSDispatcher.cancelTTS();
	}
	
	@Override
    public void onBackPressed() {
		if (m_pageId != null) {
			UserLoggingEngine.getInstance().landingPageCanceled(m_pageId, null);
		}
		super.onBackPressed();
	}

	/**
	 * Matcher callback after a row tap; the finish is scheduled only when an intent was actually
	 * started.
	 */
	public void onItemSelected(int contactId, String address) {
		if (launchAction(address)) {
			m_eventHandler.sendEmptyMessageDelayed(EVENT_FINISH, TASK_FINISH_TIMEOUT);			
		}
	}
	
	/**
	 * Matcher callback when a search qualifies for an automatic action. The flag limits it to one
	 * attempt, and AndroidMsgDialog is told to ignore dialogs. With the countdown enabled the
	 * choice is handed to AutoDialActivity; otherwise the action starts at once.
	 */
	public void onAutoAction(int contactId, String address) {
		if (!m_autoActionAttempted) {
			m_autoActionAttempted = true;		
			AndroidMsgDialog.setIgnored(true);
			if (m_autodialCountdownEnabled) {
				m_eventHandler.sendEmptyMessage(EVENT_AUTO_DIAL);
			} else {
				if (launchAction(address)) {
					m_eventHandler.sendEmptyMessageDelayed(EVENT_FINISH, TASK_FINISH_TIMEOUT);			
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			finish();
			break;
		}   				        				
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Keys must match those read back in unpackSavedInstanceState.
		savedInstanceState.putBoolean("AutoDialAttempted", m_autoActionAttempted);
		savedInstanceState.putBoolean("FirstView", m_firstView);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	void unpackSavedInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			m_autoActionAttempted = savedInstanceState.getBoolean("AutoDialAttempted", false);
			m_firstView = savedInstanceState.getBoolean("FirstView", true);
		}
	}

	/**
	 * Redraws rows when the matcher's results change, without resetting the header.
	 */
	public void onContactMatchResultsUpdate() {
		m_contactAdapter.notifyDataSetChanged();
	}

	/**
	 * Null extras leave the current field values in place; the confidence score is always
	 * overwritten (0 when absent), and the countdown settings default to their current values.
	 */
	void extractExtras(Intent extras) {
		int[] phoneTypes = extras.getIntArrayExtra(EXTRA_PHONE_TYPES);
		int[] emailTypes = extras.getIntArrayExtra(EXTRA_EMAIL_TYPES);
		String actionType = extras.getStringExtra(EXTRA_ACTION_TYPE);
		String subject = extras.getStringExtra(EXTRA_SUBJECT);
		String message = extras.getStringExtra(EXTRA_MESSAGE);
		m_recognizerConfidenceScore = extras.getFloatExtra(EXTRA_CONFIDENCE_SCORE, 0);
		
		if (phoneTypes != null)
			m_phoneTypes = phoneTypes;
		
		if (emailTypes != null)
			m_emailTypes = emailTypes;
		
		if (actionType != null)
			m_actionType = actionType;

		if (subject != null)
			m_subject = subject;
		
		if (message != null)
			m_message = message;
		
		m_autodialCountdownEnabled = extras.getBooleanExtra(EXTRA_AUTODIAL_COUNTDOWN_ENABLED, m_autodialCountdownEnabled);
		m_autodialCountdownTimeMs = extras.getIntExtra(EXTRA_AUTODIAL_COUNTDOWN_TIME_MS, m_autodialCountdownTimeMs);
	}
	
	void executeSearch(String query, float recognizerConfidenceScore) {
		// Ignores a repeated query. Any search after the first sets the auto-action type to 0
		// first: an initial query may auto-dial, but editing the text afterwards never leads to
		// one.
		if ((m_currentSearchText != null) && (m_currentSearchText.equals(query))) {
			log.info("Ignored dup search");
		} else {
			if (m_currentSearchText != null) {
				log.info("Disable auto-action for keyboard activated search");
				m_contactsMatcher.setAutoActionType(0);				
			}
			m_currentSearchText = query;
			// startSearch returns the top choice directly; the list is invalidated because its
			// rows belonged to the previous query.
			BelvirenContact topChoice = m_contactsMatcher.startSearch(query, recognizerConfidenceScore);
			updateTopChoiceView(topChoice);
			m_contactAdapter.notifyDataSetInvalidated();
		}
	}
	
	protected void startRecognition() {
        // The recognition manager is used through its RecognitionTarget role to set the field
        // context and ID before recognition starts.
        RecognitionTarget target = (RecognitionTarget) AndroidRecognitionManager.getInstance();
		final SRContext srContext = target.getSRContext();
		srContext.setFieldContext("Belviren");
		srContext.setFieldID("vp_dial");
		// Clearing the box also queues a debounced search for the empty string.
		m_searchBox.setText("");
	    
	    // Returns true whenever a non-error response has non-empty results, even if the utterance
	    // string is empty. The query is posted as a message rather than searched directly, so
	    // executeSearch runs on the handler's thread.
	    AndroidRecognitionManager.setResultDispatcher(new ResultDispatcher() {
			public boolean resultHandler(SRRecognitionResponse response) {
				boolean launched = false;
	    		if (response != null && !response.isError()) { 
	    			TaggedResults tg = response.getResults();
	    			if ((tg != null) && !tg.isEmpty()) {
	    				String contact = tg.getUttResults().getString();
	    				if ((contact != null) && (contact.length() > 0)) {
	    					// Drops the empty-text search queued when the box was cleared, so the
	    					// recognized name replaces it.
	    					m_eventHandler.removeMessages(EVENT_SEARCH);
	    					
	    					Message m = new Message();
	    					m.what = EVENT_SEARCH_WITH_QUERY; 
	    					m.setTarget(m_eventHandler);
	    					Bundle data = new Bundle();
	    					data.putString(EXTRA_SEARCH_QUERY, contact);
	    					m.setData(data);
	    					m.sendToTarget();	    					
	    				}
	    				launched = true;
	    			}
	    		}
	    		return launched;
			}

	    });

	    AndroidRecognitionManager.resetDialogs();
        AndroidRecognitionManager.initiateRecognition(this);		
	}
	
	void updateTopChoiceView(BelvirenContact topChoice) {
		// Resets the adapter and always shows the header, then shows either the name with a badge
		// or a message line.
		m_contactAdapter.reset();
		m_topChoiceView.setVisibility(View.VISIBLE);
		TextView noMatch = (TextView) m_topChoiceView.findViewById(R.id.text_contact_no_match);
		TextView contactName = (TextView) m_topChoiceView.findViewById(R.id.text_contact_name);
		QuickContactBadge qcb = (QuickContactBadge) m_topChoiceView.findViewById(R.id.image_contact);
		
		// Worked case: a null top choice with search text "zed" shows "No match for 'zed'", with
		// empty text it shows "Available choices:", and a top choice with id -1 keeps "Available
		// choices:" too.
		boolean showTopChoice = ((topChoice != null) && (topChoice.getId() != -1));
		noMatch.setVisibility((!showTopChoice) ? View.VISIBLE : View.GONE);

		contactName.setVisibility((showTopChoice) ? View.VISIBLE : View.GONE);
		qcb.setVisibility((showTopChoice) ? View.VISIBLE : View.GONE);
		if (showTopChoice) {
			contactName.setText(topChoice.getName());
			// The badge uses the address of the contact's first detail.
			AndroidContactUtil.applyContactImageToQuickContactBadge(topChoice.getId(), qcb, m_actionType, topChoice.getDetail(0).getAddress(), this);
		} else {
			String text = "Available choices:";
			
			if ((topChoice != null) && (topChoice.getId() == -1)) {
				// keep the default text
			} else if (m_currentSearchText.length() > 0) {
				text = "No match for '"+m_currentSearchText+"'";
			}
			noMatch.setText(text);
		}
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Losing focus, for instance to the launched call or compose screen, cancels the scheduled
		// finish.
		if (!hasFocus) {
			m_eventHandler.removeMessages(EVENT_FINISH);			
		}
	}
	
	/**
	 * Returns true only when an intent was started. A call needs a non-empty address; e-mail and
	 * SMS build an intent even with a null address; an unknown action type starts nothing.
	 */
	public boolean launchAction(String address) {
		Intent action=null;
		
		boolean launched = false;
		if (ACTION_TYPE_CALL.equals(m_actionType)) {				
			if ((address != null) && (address.length() > 0)) {
				UserLoggingEngine.getInstance().landingPageAction(m_pageId, null);
				// stripSeparators drops formatting, so "(555) 123-4567" becomes "tel:5551234567".
				String url = "tel:" + PhoneNumberUtils.stripSeparators(address);
				action = new Intent(Intent.ACTION_CALL);
				action.setData(Uri.parse(url));					
			}
		} else if (ACTION_TYPE_EMAIL.equals(m_actionType)) {
			action = new Intent(Intent.ACTION_SEND);
			if (address != null) {
				action.putExtra(Intent.EXTRA_EMAIL, new String[] { address } );
			}
			if (m_subject != null) {
				action.putExtra(Intent.EXTRA_SUBJECT, m_subject);
			}
			if (m_message != null) {
				action.putExtra(Intent.EXTRA_TEXT, m_message);
			}
			action.setType("message/rfc822");
		} else if (ACTION_TYPE_SMS.equals(m_actionType)) {
			action = new Intent(Intent.ACTION_VIEW);
			if (address != null) {
				String number = PhoneNumberUtils.stripSeparators(address);				
				String url = "sms:" + number;
				action.setData(Uri.parse(url));
				action.putExtra("address", number);
			}
			if (m_message != null) {
				action.putExtra("sms_body", m_message);
			}
			action.setType("vnd.android-dir/mms-sms");
		}
		if (action != null) {
			// NEW_TASK lets the intent start outside this activity's task, and CLEAR_TOP removes
			// activities above an existing instance of the target.
			action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(action);
			launched = true;
		}
		return launched;
	}
	
}
