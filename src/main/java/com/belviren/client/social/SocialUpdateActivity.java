/*
 * Lets the user compose one status text, by typing or by speech recognition, and post it to a
 * chosen set of social networks. Each network is a SocialAPI held in m_APIs and toggled by its own
 * image button; an enabled network is drawn opaque, and the enabled set is saved as a bit mask in
 * Settings so the next visit starts with the same choice. When the user sends, the enabled
 * networks are queued and posted one at a time. Each network's completion callback is moved onto
 * the UI thread, records success or failure and starts the next post. When the queue is empty, the
 * activity either lists the failed networks in an error popup or finishes after a toast.
 */
package com.belviren.client.social;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belviren.client.ClientConfiguration;
import com.belviren.client.R;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.recognizer.SRStatisticsCollection;
import com.belviren.client.settings.Settings;
import com.belviren.client.social.api.FacebookAPI;
import com.belviren.client.social.api.FoursquareAPIV2;
import com.belviren.client.social.api.SocialAPI;
import com.belviren.client.social.api.TwitterAPI;
import com.belviren.client.ui.ProgressPopup;
import com.belviren.client.ui.RelativeLayout;
import com.belviren.client.ui.VLActivity;
import com.belviren.client.userlogging.UserLoggingEngine;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Vector;

/**
 * The activity receives the completion callbacks of all three network APIs. Only the callbacks
 * that report a status post feed the update queue; login, verify and friendship callbacks are
 * ignored here.
 */
public class SocialUpdateActivity extends VLActivity implements TwitterAPI.TwitterCallback, FoursquareAPIV2.FoursquareCallback, FacebookAPI.FacebookAPICallback {
    public static final String PAGE_ID = "social-update"; 

    private static final int ALPHA_OPAQUE = 255;
    private static final int ALPHA_SEMI_OPAQUE = 70; 

    public static final String EXTRA_TEXT = "Text";
    public static final String EXTRA_TYPE = "NetworkType";
    
    private static final String FIELD_ID = "vp_social";
    
    /**
     * These are dialog ids passed to showDialog and handled in onCreateDialog.
     */
    private static final int SHOW_POPUP_UPDATING = 502;
    private static final int SHOW_POPUP_ABANDON = 1601;
    private static final int SHOW_POPUP_ERR = 503;
    private static final int SHOW_POPUP_LOGIN_PROMPT = 504;
    
    /**
     * Keyed by the same network type id as m_APIs. setNetworkEnabled looks a button up with
     * api.typeId(), so every map key must equal its API's typeId().
     */
    private Map<Integer, ImageButton> m_buttons;
    private Map<Integer, SocialAPI> m_APIs;
    
    private TextView m_charCounter;
    private ImageButton m_btnSpeak;
    private EditText m_statusField;
    
    private ViewGroup m_titleContainer;
    private ViewGroup m_buttonContainer;
    private LinearLayout m_networkSelector;
    
    private Button m_shareButton;
    private Button m_cancelButton;
    
    /**
     * This snapshot of the text is taken when Send is pressed. Every queued network posts this
     * string, even if the field is edited while the progress popup is up.
     */
    private String m_updateText;
    /**
     * Holds the networks that have not started posting yet. performNextUpdate removes one at a
     * time, and each completion callback drains the next one, so only one network posts at a time.
     */
    private Queue<SocialAPI> m_updateQueue;
    
    /**
     * Must be set before showDialog(SHOW_POPUP_ERR), because that dialog reads it as its message.
     */
    private String m_popupErrorMessage;

    /**
     * The order of these calls matters. initButtons walks m_APIs, so initAPIs must run first.
     * handleIntent needs the buttons, the text field and the counter, so it runs after all three
     * init steps.
     */
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        m_updateQueue = new LinkedList<SocialAPI>();

        setContentView(R.layout.social_update_activity);
        setParentContainer((RelativeLayout) findViewById(R.id.parent_container));
        
        initViews();
        initAPIs();
        initButtons();
        
        handleIntent(getIntent());
        
        initInterstitialAd("YOUR_INTERSTITIAL_AD_ID");
    }
    
    protected void onFirstView() {
    	UserLoggingEngine.getInstance().landingPageViewed(PAGE_ID);  
    }
    
    private void initViews()
    {
        m_titleContainer = (ViewGroup) findViewById(R.id.title_container);
        m_buttonContainer = (ViewGroup) findViewById(R.id.action_button_container);
        m_networkSelector = (LinearLayout) findViewById(R.id.network_selection_container);
        
        m_btnSpeak = (ImageButton) findViewById(R.id.btn_speak);
        m_btnSpeak.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // Starts recognition for this field, passing the current text. The result comes
                // back through handleRecognitionText.
                startListening(FIELD_ID, m_statusField.getText().toString(), true);
            }
        });
        m_btnSpeak.setVisibility(View.VISIBLE);
        
        m_shareButton = (Button) findViewById(R.id.btn_send);
          
        m_shareButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                performUpdate();
            }
        });
        
        m_cancelButton = (Button) findViewById(R.id.btn_cancel);
        m_cancelButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // Cancel uses the same close logic as Back, so a visible keyboard is hidden first
                // instead of leaving the screen.
                checkClose();
            }
        });
        
        m_charCounter = (TextView) findViewById(R.id.char_counter);
        
        m_statusField = (EditText) findViewById(R.id.text);
        m_statusField.addTextChangedListener(new TextWatcher()
        {
           
            public void afterTextChanged(Editable s) {} 
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Any edit updates the length counter and may turn Send on or off, because an empty
            // field disables sharing.
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                updateCharCounter();
                updateShareButton();
            }
        });
    }

    /**
     * Appends the recognized words to whatever is already typed, rather than replacing it. When
     * the recognizer's confidence is under 50, a low-recognition overlay is also shown. Returning
     * true reports the text as handled.
     */
    protected boolean handleRecognitionText(String rec)
    {
    	if (confidence < 50) {
    		addLowRecoOverlay();
    	}
        appendText(m_statusField, rec);
        return true;
    }

    /**
     * Builds one button per registered network and binds each to a listener that carries its own
     * SocialAPI. A network hidden in initAPIs gets no entry and no listener.
     */
    private void initButtons()
    {
        m_buttons = new HashMap<Integer, ImageButton>();
        OnClickListener optionClickListener = null;

        for(Entry<Integer, SocialAPI> entry : m_APIs.entrySet())
        {
            ImageButton btn = (ImageButton) findViewById(entry.getValue().btnId());

            m_buttons.put(entry.getKey(), btn);
            optionClickListener = new NetworkButtonClickListener(entry.getValue());

            btn.setOnClickListener(optionClickListener);
        }
        
    }

    /**
     * Registers each network under its type id. The ids 8, 4 and 2 are separate bits, so
     * getNetworkUpdateMask can OR them into one mask.
     */
    private void initAPIs()
    {
        m_APIs = new HashMap<Integer, SocialAPI>();

        // keys are the networks' type ids
        m_APIs.put(8, new FacebookAPI(this));
        m_APIs.put(4, new TwitterAPI(this));        
        // When the configuration does not support this network, it is never added to m_APIs, so no
        // loop ever sees it. A throwaway instance is created only to find its button id so the
        // button can be hidden.
        if ( ClientConfiguration.FOURSQUARE.isSupported() ) {        	
        	m_APIs.put(2, new FoursquareAPIV2(this));
        } else {        	
        	 ImageButton btn = ( ImageButton ) findViewById(new FoursquareAPIV2(this).btnId());
        	 if ( btn != null ) {
        		 btn.setVisibility( View.GONE );  // hide button   
        	 }

        }
    }

    /**
     * A new intent reapplies the text and network selection to the running activity.
     */
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Fills the field from EXTRA_TEXT and picks networks from EXTRA_TYPE. A missing type or
     * "unspecified" restores the saved mask, "all" enables every network, and any other value
     * enables only the network whose intentType() matches, ignoring case.
     */
    private void handleIntent(Intent intent)
    {
        String text = intent.getStringExtra(EXTRA_TEXT);
        String type = intent.getStringExtra(EXTRA_TYPE);

        if (confidence < 50) {
        	addLowRecoOverlay();
        }
        
        if(text != null && text.length() > 0)
        {
            m_statusField.setText(text);
            // Puts the cursor at the end so further typing or dictation continues after the given
            // text.
            m_statusField.setSelection(text.length());
        }

        if(type == null || type.equalsIgnoreCase("unspecified"))
        {
            int networkUpdateMask = Settings.getInt("social_network_update_mask", 0);

            for (SocialAPI api : m_APIs.values())
            {
                // This tests that the network's bit is set in the saved mask. For example, with
                // mask 12 (8|4), type 8 gives 8&12 = 8 and is enabled, while type 2 gives 2&12 = 0
                // and is disabled.
                if((api.typeId() & networkUpdateMask) == api.typeId())
                {

                    // A selected network that is not logged in opens the login screen.
                    // setNetworkEnabled then leaves it disabled until onActivityResult sees it
                    // logged in.
                    if (!api.isLoggedIn()){

                        login(api);
                    }

                    setNetworkEnabled(api, true);
                    
                }
                else
                {
                    setNetworkEnabled(api, false);
                }
            }
        }
        else
        {
            // This branch enables only networks that are already logged in, since
            // setNetworkEnabled requires login. The login prompt is shown whether or not any were
            // logged in.
            if(type.equalsIgnoreCase("all"))
            {
                for (SocialAPI api : m_APIs.values())
                {
                   setNetworkEnabled(api, true);
                }
                
                showDialog(SHOW_POPUP_LOGIN_PROMPT);
            }
            else
            {
                for (SocialAPI api : m_APIs.values())
                {
                    if(type.equalsIgnoreCase(api.intentType()))
                    {
                        if (!api.isLoggedIn()){

                            login(api);
                        }

                        setNetworkEnabled(api, true);
                        
                    }
                    else
                    {
                        setNetworkEnabled(api, false);
                    }
                }
            }
        }
        updateCharCounter();
        updateShareButton();
    }

    /**
     * Every login screen returns here, whatever its request code or result. Rather than reading
     * the result, each network's enabled state is re-synced to its current login state, which
     * turns on a network the user just logged into. Credentials are refreshed afterwards.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (SocialAPI api : m_APIs.values())
        {	
        	setNetworkEnabled(api, api.isLoggedIn());        
           	api.refreshCredentials();
        }
        updateCharCounter();
        updateShareButton();
        
    }

    /**
     * Builds the dialog for each id. Every button handler calls removeCurrentDialog, and the id is
     * stored in curDialogID before anything is built.
     */
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog = null;
        curDialogID = id;
    	switch (id )
    	{
    		case SHOW_POPUP_UPDATING:
    			// The progress popup has no buttons. It stays up until onSendDone removes it after
    			// the last network reports back.
    			dialog = new ProgressPopup(this).hideButtons().setStatus(getString(R.string.social_updating));
    			break;
    		case SHOW_POPUP_ERR:
    			dialog = new AlertDialog.Builder(this)
    			.setTitle(getString(R.string.car_iux_oops))
    			.setMessage(m_popupErrorMessage)
    			.setPositiveButton(getString(R.string.car_iux_ok),
    					new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton)
    				{
                      removeCurrentDialog();
                      return;
    				}
    			})
    			.create();
    			break;
    		case SHOW_POPUP_LOGIN_PROMPT:
    			String title = getString(R.string.social_login_to_network);
    			String message = getString(R.string.social_login_to_network_msg);
    			
    			dialog = new AlertDialog.Builder(this)
    			.setTitle(title)
    			.setMessage(message)
    			.setPositiveButton(getString(R.string.car_iux_ok),
    					new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton)
    				{
                      removeCurrentDialog();
                      return;
    				}
    			})
    			.create();
    			break;
    	    case SHOW_POPUP_ABANDON:
    	    	dialog = new AlertDialog.Builder(this)
    	        .setTitle(getString(R.string.cancel_uc))
    	        .setMessage(getString(R.string.messaging_activity_abandon_message))
    	        .setPositiveButton(getString(R.string.yes),
    	                new DialogInterface.OnClickListener() {
    	            // Confirming abandonment logs the cancel for this page before the activity
    	            // finishes.
    	            public void onClick(DialogInterface dialog, int whichButton)
    	            {
                      removeCurrentDialog();
                      UserLoggingEngine.getInstance().landingPageCanceled(PAGE_ID, null);
    	              finish();
    	            }
    	                })
    	        .setNegativeButton(getString(R.string.no),
    	                new DialogInterface.OnClickListener() {
    	        	  public void onClick(DialogInterface dialog, int whichButton)
    				  {
                      removeCurrentDialog();
                      return;
    				  }
    	                })
    	        .create();
	        	break;
    		default:
    			dialog = super.onCreateDialog(id);
    			break;
    	}
 
    	return dialog;
    }

    /**
     * The checks run in order. A running recognizer is cancelled first, then a visible
     * interstitial ad gets the key. Only when neither applies does Back go through the same close
     * logic as the Cancel button.
     */
    public void onBackPressed()
    {
        if (recognizer.isRunning()) 
        {
          recognizer.cancel();
        }
        else if (interstitialAdManager != null && interstitialAdManager.isShown())
        {
          interstitialAdManager.onBackPressed();
        } 
        else
        {
          checkClose();
        }
    }
    
    /**
     * While the keyboard is up, the selector, title, action buttons and mic are hidden to leave
     * room for the text field. onSoftKeyboardHidden restores all four.
     */
    protected void onSoftKeyboardShown()
    {
        m_networkSelector.setVisibility(View.GONE);
        m_titleContainer.setVisibility(View.GONE);
        m_buttonContainer.setVisibility(View.GONE);
        m_btnSpeak.setVisibility(View.GONE);
    }
    
    protected void onSoftKeyboardHidden()
    {
        m_networkSelector.setVisibility(View.VISIBLE);
        m_titleContainer.setVisibility(View.VISIBLE);
        m_buttonContainer.setVisibility(View.VISIBLE);
        m_btnSpeak.setVisibility(View.VISIBLE);
    }

    /**
     * Tapping a logged-in network flips its enabled state. Tapping one that is not logged in opens
     * its login screen instead, and onActivityResult enables it once login succeeds.
     */
    private void handleNetworkButtonToggle(SocialAPI api)
    {
        if (api.isLoggedIn())
        {
            toggleNetworkEnabled(api);
        }
        else
        {
            login(api);
        }
    }

    /**
     * The network type id is sent both as an extra and as the request code. onActivityResult does
     * not read either value, because it re-syncs all networks.
     */
    private void login(SocialAPI api)
    {
        Intent intent = new Intent(this, SocialAccountActivity.class);
        intent.putExtra(Intent.EXTRA_INTENT, api.typeId());
        intent.setAction(Intent.ACTION_MAIN);
        startActivityForResult(intent, api.typeId());
    }

    /**
     * Send is enabled only when at least one network is enabled and the field holds at least one
     * character. Text that is too long still enables the button; readyToPerformUpdate rejects it
     * later.
     */
    private void updateShareButton()
    {
        // Sharebutton on if any network is enabled - and any text is present
        boolean enable = false;

        for (SocialAPI api : m_APIs.values())
        {
            if(api.isEnabled())
            {
                enable = true;
            }
        }
        
        if(enable && m_statusField.getText().length() == 0)
        {
            enable = false;
        }

        m_shareButton.setEnabled(enable);
    }

    /**
     * Returns Integer.MAX_VALUE when no network is enabled, which updateCharCounter treats as "no
     * limit" and uses to hide the counter. With two enabled networks reporting 140 and 5000, the
     * result is 140.
     */
    private int charLimit()
    {
        // Smallest character-limit for the enabled networks
        int lim = Integer.MAX_VALUE;

        for (SocialAPI api : m_APIs.values())
        {
            if(isNetworkEnabled(api))
            {
                int apiLimit = api.charLimit();
                
                if(apiLimit < lim)
                {
                    lim = apiLimit;
                }
            }
        }

        return lim;
    }

    /**
     * The counter shows "length / limit", for example "150 / 140". Once the length passes the
     * limit, the same text is shown in red through an HTML font tag.
     */
    private void updateCharCounter()
    {
        int len = m_statusField.getText().length();
        int lim = charLimit();

        if(lim == Integer.MAX_VALUE)
        {
            m_charCounter.setVisibility(View.INVISIBLE);
        }
        else
        {
            m_charCounter.setVisibility(View.VISIBLE);

            String limString = len + " / " + lim;
            if(len <= lim)
            {
                m_charCounter.setText(limString);
            }
            else
            {
                m_charCounter.setText(Html.fromHtml("<font color=\"#f33434\">" + limString + "</font>"));
            }
        }
    }

    private boolean isNetworkEnabled(SocialAPI api)
    {
        return api.isEnabled();
    }
    
    /**
     * A request to enable only takes effect if the network is logged in; otherwise the network is
     * forced off. Every call rewrites the saved mask from all networks, so the stored selection
     * always matches the current button states.
     */
    private void setNetworkEnabled(SocialAPI api, boolean enabled)
    {
        if(enabled && api.isLoggedIn())
        {
            api.setEnabled(true);
            // The alpha value marks the state: 255 for enabled and 70 for disabled.
            m_buttons.get(api.typeId()).setAlpha(ALPHA_OPAQUE);
        }
        else
        {
            api.setEnabled(false);
            m_buttons.get(api.typeId()).setAlpha(ALPHA_SEMI_OPAQUE);
        }
        Settings.setInt("social_network_update_mask", getNetworkUpdateMask());
    }

    /**
     * After a toggle, the counter and Send button are refreshed, because the enabled set changes
     * the limit and whether sharing is possible.
     */
    private void toggleNetworkEnabled(SocialAPI api)
    {
        if(isNetworkEnabled(api))
        {
            setNetworkEnabled(api, false);
        }
        else
        {
            setNetworkEnabled(api, true);
        }

        updateCharCounter();
        updateShareButton();
    }

    /**
     * Called on the UI thread once per network post. When more networks are queued, the next one
     * starts. After the last one, buttons are re-enabled, the progress popup is removed, and the
     * enabled networks are checked for status 3. Any failure shows the error popup; otherwise a
     * toast is shown and the activity finishes after an interstitial ad.
     */
    private void networkStatusUpdateComplete(SocialAPI api, boolean success, String errorMessage)
    {
        // update status: 2 = succeeded, 3 = failed
        api.setUpdateStatus(success ? 2 : 3);
        if (m_updateQueue.size() > 0)
        {
            performNextUpdate();
        }
        else
        {
            onSendDone();
            boolean error = false;
            for (SocialAPI a : m_APIs.values())
            {
                if (a.isEnabled() && a.getUpdateStatus() == 3)
                {
                    error = true;
                }
            }
            if (error)
            {
                // Only the error text from the last network to finish is passed on. The popup
                // names all failed networks, but appends just this one message.
                netWorkError(errorMessage);
            }
            else
            {
                Toast.makeText(this, getString(R.string.social_status_updated), Toast.LENGTH_SHORT).show();
                showInterstitialAdAndFinish();
            }
        }
    }

    /**
     * ORs the type bits of the enabled networks. For example, enabled networks 8 and 4 give a mask
     * of 12, and no enabled network gives 0.
     */
    private int getNetworkUpdateMask()
    {
        int mask = 0;
        for (SocialAPI api : m_APIs.values())
        {
            if(api.isEnabled())
            {
                mask |= api.typeId();
            }
        }
        return mask;
    }

    /**
     * Builds an English-style list of the failed networks' names and puts it twice into the error
     * message. One name is used as is, and two are joined with the "and" string. Three or more are
     * comma-separated, with the "and" string before the last, for example "A, B, and C" depending
     * on the string resources. This is only called when at least one network failed.
     */
    private void netWorkError(String errorMessage)
    {
        Vector<String> failedNetworkNames = new Vector<String>();
        for (SocialAPI api : m_APIs.values())
        {
            if(api.isEnabled() && api.getUpdateStatus() == 3)
            {
                failedNetworkNames.add(getString(api.wcisId()));
            }
        }

        String summary = "";

        if(failedNetworkNames.size() == 1)
        {
            summary = failedNetworkNames.elementAt(0);
        }
        else if(failedNetworkNames.size() == 2)
        {
            summary = failedNetworkNames.elementAt(0) + getString(R.string.social_and_spaces) + failedNetworkNames.elementAt(1);
        }
        else
        {
            for (int i = 0; i < failedNetworkNames.size() - 1; i++)
            {
                summary += failedNetworkNames.elementAt(i) + ", ";
            }
            summary += getString(R.string.social_and_space) + failedNetworkNames.lastElement();
        }
        m_popupErrorMessage = getString(R.string.social_err_msg1) + summary + getString(R.string.social_err_msg2) + summary + ".";
        // A non-empty error text from the network is appended after a space. A null or empty one
        // is skipped.
        if (errorMessage != null && errorMessage.length() >0)
        {
            m_popupErrorMessage += " " + errorMessage;
        }
        showDialog(SHOW_POPUP_ERR);
    }

    /**
     * Once validation passes, the page action is logged, Cancel and Send are disabled, and the
     * text is snapshotted. Each enabled network is queued and its accepted-text statistics are
     * sent before posting starts. Only the first network is started here; the rest follow from
     * networkStatusUpdateComplete.
     */
    private void performUpdate()
    {
        if ( readyToPerformUpdate() ) {
        	UserLoggingEngine.getInstance().landingPageAction(PAGE_ID, null, false);
            onPrepareForSend();
            m_updateText = m_statusField.getText().toString();
            // Clearing the queue drops any networks left over from an earlier send.
            m_updateQueue.clear();
            
            showDialog(SHOW_POPUP_UPDATING);
            for (SocialAPI api : m_APIs.values())
            {

                if (isNetworkEnabled(api))
                {
                    m_updateQueue.add(api);
                    sendAcceptedText(api, m_updateText);
                }
            }
            performNextUpdate();
        } else {
            showDialog(SHOW_POPUP_ERR);
        }
        
    }

    /**
     * Status 1 marks the network as sending before its post starts. Its result arrives later
     * through one of the API callbacks.
     */
    private void performNextUpdate()
    {
        if ( m_updateQueue.size() > 0 ) {
            SocialAPI api = m_updateQueue.remove();
            // update status 1 = sending
            api.setUpdateStatus(1);
            api.updateStatus(m_updateText);
        }
    }

    /**
     * Checks, in order, that at least one network is enabled, that the text is not empty, and that
     * it fits the smallest limit among the enabled networks. Each failure stores its own message
     * for the error popup.
     */
    private boolean readyToPerformUpdate()
    {
        boolean readyToGo = false;
        int networkUpdateMask = getNetworkUpdateMask();

        if ( networkUpdateMask == 0 ) {
            m_popupErrorMessage = getString(R.string.social_no_network);
        } else if (  m_statusField.getText().length() == 0 ) {
            m_popupErrorMessage = getString(R.string.social_no_status);
            showDialog(SHOW_POPUP_ERR);            
        } else if (m_statusField.getText().length() > charLimit()) {
            m_popupErrorMessage = getString(R.string.social_too_long);
            showDialog(SHOW_POPUP_ERR);
        } else {
            readyToGo = true;
        }
        return readyToGo;
    }

    private void onPrepareForSend()
    {
        m_cancelButton.setEnabled(false);
        m_shareButton.setEnabled(false);
    }

    private void onSendDone()
    {
        m_cancelButton.setEnabled(true);
        m_shareButton.setEnabled(true);
        removeCurrentDialog();
    }

    /**
     * Returns true only when a soft keyboard was actually hidden by this call.
     */
    private boolean closeKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(m_statusField.getWindowToken(), 0);
    }

    /**
     * When the keyboard is open, the first Cancel or Back press only hides it. When the keyboard
     * is closed, a field that is empty or holds only whitespace closes at once; any real text asks
     * for confirmation first.
     */
    private void checkClose()
    {
        if(!closeKeyboard())
        {
            String text = m_statusField.getText().toString().trim();

            if(text.length() == 0)
            {
                finish();
                UserLoggingEngine.getInstance().landingPageCanceled(PAGE_ID, null);
            }
            else
            {
                showDialog(SHOW_POPUP_ABANDON);
            }
        }
    }

    /**
     * Binds one network to its button, so a tap toggles that network or opens its login screen.
     */
    private class NetworkButtonClickListener implements OnClickListener
    {

        private SocialAPI api;

        NetworkButtonClickListener(SocialAPI api){
            this.api = api;
        }

        public void onClick(View v)
        {
            SocialUpdateActivity.this.handleNetworkButtonToggle(api);
        }
    }
    
    /**
     * Reports the text that was actually sent to the recognition statistics server. The text is
     * wrapped in an AcceptedText tag labelled with the network's tag string, and the status is
     * HTML-encoded so it cannot break the markup.
     */
    private void sendAcceptedText(SocialAPI api, String status)
    {

        // send AcceptedText tag to log what we actually sent
        SRStatisticsCollection collection = new SRStatisticsCollection();
        StringBuffer text = new StringBuffer();
        text.append("<AcceptedText pt=\"");
        text.append(api.getAcceptedTextTagString());
        text.append("\">");
        text.append("<Tag u=\"text\">");
        text.append(status == null ? null : TextUtils.htmlEncode(status));
        text.append("</Tag>");
        text.append("</AcceptedText>");
        collection.setAcceptedText(text.toString());
        RecognitionManager.getInstance().sendStatsToServer(collection);
    }

    public void onFollowBelvirenComplete(int errId, String errMessage) {
       // do nothing
 
    }

    /**
     * The Twitter API, registered under type id 4, reports its post here. A result of 0 means
     * success. The work moves onto the UI thread because networkStatusUpdateComplete changes views
     * and the queue.
     */
    public void onUpdateComplete(final int result, final String errMessage) {    
            runOnUiThread(new Runnable() {
                public void run() {
                    networkStatusUpdateComplete(m_APIs.get(4), result == 0, errMessage);
                }
            });
    }

    public void onLoginComplete(int errId, boolean status, String errMessage) {
        // do nothing
    }

    public void onVerifyComplete(int status,  String errMessage) {
        // do nothing
    }

    public void onBelvirenFriendshipExists(int errID, boolean status, String errMessage) {
       // do nothing

    }

    /**
     * The check-in network, registered under type id 2, reports here. Its error text is read from
     * the "error" entry of the result table.
     */
    public void onCheckinResult(final boolean status, final Hashtable result) {
            runOnUiThread(new Runnable() {
                public void run() {
                    networkStatusUpdateComplete(m_APIs.get(2), status, (String) result.get("error"));
                }
            });
    }

    public void onLoginResult(boolean status, Hashtable result) {
        // do nothing
    }

    public void onFacebookAPILogin (FacebookAPI api, int responseType, Bundle responseParams) {
        // do nothing
    }

    /**
     * The Facebook API, registered under type id 8, reports here. Only responseType 901 counts as
     * success, and the error text comes from the "error" entry of the response bundle when a
     * bundle is present.
     */
    public void onFacebookAPIMethod (final FacebookAPI api, final int responseType, final String method, final Bundle responseParams) {
        runOnUiThread(new Runnable() {
            public void run() {
            	String errMsg = null;
            	if ( responseParams != null ) {
            		errMsg = responseParams.getString("error");
            	}
                networkStatusUpdateComplete(m_APIs.get(8), (responseType == 901),errMsg );  
            }
        });
    }

}
