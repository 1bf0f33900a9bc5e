/*
 * Base activity for voice-recognition screens, with subclasses shaping it through protected hooks.
 * It runs the terms-of-service prompt, the banner and interstitial ad lifecycle and the options
 * menu. A listen builds an SRContext, shows the overlay views inside the parent container and
 * starts the recognizer. RecognizerListener callbacks lead to onResults, which either shows a
 * message (parking any actions in pendingResults) or passes the actions to the dispatcher. The
 * flags isRecognitionOverlayShown and animateDuringReco link showListening, closeRecognitionUI and
 * resetRecognitionUI, so the UI is added once and removed in the style it was opened with.
 * setParentContainer has to run before any of these, because they inflate into or add to that
 * container.
 */
package com.belviren.client.ui;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.rentavik.lib.ui.RentavikView;
import com.belviren.client.ClientConfiguration;
import com.belviren.client.R;
import com.belviren.client.ads.AdvertisingManager;
import com.belviren.client.ads.RentavikAdListenerBase;
import com.belviren.client.ads.InterstitialAdManager;
import com.belviren.client.asr.VLRecognizer;
import com.belviren.client.asr.VLRecognizerListener;
import com.belviren.client.asr.service.VLRecognitionResult;
import com.belviren.client.audio.AudioPlayerProxy;
import com.belviren.client.audio.AudioRequest;
import com.belviren.client.audio.TTSCache;
import com.belviren.client.car.iux.CarIUXManager;
import com.belviren.client.diagnostictest.DiagnosticActivity;
import com.belviren.client.help.HelpHomeScreen;
import com.belviren.client.home.HomeActivity;
import com.belviren.client.iux.IUXManager;
import com.belviren.client.lmtt.LMTTServiceManager;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.settings.DebugSettings;
import com.belviren.client.settings.Settings;
import com.belviren.client.settings.SettingsScreen;
import com.belviren.client.speedtest.SpeedtestScreen;
import com.belviren.client.tos.TermsOfServiceManager;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.util.DeviceUtil;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vlservice.response.ActionList;
import com.belviren.client.vvs.VVSDispatcher;

import java.util.Calendar;

/**
 * Subclasses customise behaviour by overriding the hooks that return defaults here:
 * supportsAutoListen, viewToHideDuringRecognition, getStartListeningButton, showListeningBanner,
 * handleRecognitionText and getRecognitionSource.
 */
public abstract class VLActivity extends VLActivityBase implements SizeChangeListener, LayoutChangeListener,
		RecoButtonContainer.RecoButtonContainerListener, RecoOverlay.RecoOverlayListener, LowRecoOverlay.LowRecoOverlayListener 
{
    
    /**
     * Menu item IDs. makeDefaultMenu also uses the first three values as their sort order. The
     * debug items from 103 up get their order from Menu.CATEGORY_SECONDARY offsets instead.
     */
    public static final int MENU_INFO = 0;
    public static final int MENU_REMOVE_ADS = 1;
    public static final int MENU_SETTINGS = 2;
    public static final int MENU_LAST = 100;
    public static final int MENU_DEBUG = 103;
    public static final int MENU_SPEEDTEST = 104;
    public static final int MENU_RESET = 105;
    public static final int MENU_LMTT = 106;
    public static final int MENU_SHOW_FULL_AD = 107;
    public static final int MENU_RESET_INTRO = 108;    
    public static final int MENU_DIAGNOSTIC = 109;

    /**
     * Static, so it is shared by every instance. onCreate consumes it once: it marks the new
     * instance as not the first view and then clears the flag.
     */
    protected static boolean restartingActivity = false;
    
    private Handler              adHandler;
    private VVSDispatcher        dispatcher;
    
    protected RelativeLayout     container;
    protected RecoOverlay        recoOverlay;
    private LowRecoOverlay       lowRecoOverlay;
    private HintsOverlay         hintsOverlay;
    protected RecoButtonContainer  recoButtonContainer;
    protected RecoHeaderContainer  recoHeaderContainer;
    protected VLRecognizer       recognizer;
    protected PowerManager       powerManager;
    protected KeyguardManager    keyguardManager;
    protected PowerManager.WakeLock wakeLock;
    
    /**
     * Height and width of the first portrait size change seen, used as the keyboard-closed
     * baseline. -1 means no baseline has been recorded yet.
     */
    private int portraitWidth = -1;
    private int portraitHeight = -1;
    protected boolean firstDebugClick = false; 
    private boolean debugMenuAdded = false;
    /**
     * Written by startListening and read later by showListening and closeRecognitionUI, so the UI
     * closes with or without animation to match how it opened.
     */
    private boolean animateDuringReco = true;
    private Menu mainMenu;
    /**
     * When true, back goes straight to the default handling, cancelling finishes the activity, and
     * onResults can finish it once results are handled.
     */
    protected boolean immediateMode;
    
    protected RentavikView bannerAdView = null;
    
    /**
     * Reset to 100 for each non-null result and then replaced by the parse group's confidence when
     * one exists. addLowRecoOverlay truncates it to an int.
     */
    protected float confidence = 100.0f;
    /**
     * Guard flag for the recognition UI. showListening adds views only while it is false,
     * resetRecognitionUI removes them only while it is true, and onTipsTapped sets it so the hints
     * view is removed later.
     */
    protected boolean isRecognitionOverlayShown = false;

    /**
     * Holds the latest response passed to onResults, including null.
     */
    protected SRRecognitionResponse lastResults;
    
    /**
     * A response whose non-message actions wait while a message is on screen. onCancelTapped
     * clears it and then runs those actions.
     */
    SRRecognitionResponse pendingResults = null;
    
    // Set when the banner ad has just been initialized, so that the next onResume()
    // does not resume the ad view again.
    private boolean          doNotResumeAdView = false;
    
    /**
     * Stays null unless initInterstitialAd ran while ads were enabled, so every use checks for
     * null first.
     */
    protected InterstitialAdManager interstitialAdManager = null;
    
    /**
     * Returns the parent RelativeLayout container of this activity
     * @return
     */
    public RelativeLayout getParentContainer() {
    	return container;
    }
    
    /**
     * Sets the parent RelativeLayout container of this activity.  This will also hook up
     * size and layout change listeners so the subsequent keyboard open and close events
     * can be tracked properly.
     * @param v
     */
    protected void setParentContainer( final RelativeLayout v ) {
    	// showListening, onTipsTapped and initInterstitialAd all use this container, so it is set
    	// before any of them runs.
    	container = v;
    	v.setSizeChangeListener(this);
    	v.setLayoutChangeListener(this);
    }
    
    // Keyboard Animation Support
    
	@Override
	public void onSizeChanged(View view, int width, int height, int oldWidth, int oldHeight) 
	{
        // Only portrait sizes are tracked. Landscape changes neither fire the hooks nor change the
        // baseline.
        if ( DeviceUtil.newInstance().isPortrait(getWindowManager()) ) 
        {
            // The first portrait call only records the baseline. Example: baseline 800, then
            // height 480 fires onSoftKeyboardShown, and height 800 again fires
            // onSoftKeyboardHidden. A height above 800 fires nothing.
            if (portraitWidth != -1 && portraitHeight != -1) 
            {
                if (height < portraitHeight) 
                {
                	// The hooks are scheduled on the main thread through ActivityUtil instead of
                	// being called directly from inside the size callback.
                	ActivityUtil.scheduleOnMainThread(new Runnable() {
						public void run() {
							onSoftKeyboardShown();
						}
                	});
                } 
                else if (height == portraitHeight) 
                {
                	ActivityUtil.scheduleOnMainThread(new Runnable() {
						public void run() {
							onSoftKeyboardHidden();
						}
                	});
                }
            } 
            else 
            {
                portraitWidth = width;
                portraitHeight = height;
            }
        }		
	}
	
	@Override
	public void onLayoutChanged(View view, int left, int top, int right, int bottom) {
	}
	
	/**
	 * Handles the soft keyboard being shown.
	 */
	protected void onSoftKeyboardShown() {
		
	}

	/**
	 * Handles the soft keyboard being hidden.
	 */
	protected void onSoftKeyboardHidden() {		
	}

    /**
     * Trap the back key to cancel recognition or close the interstitial ad.
     */
    @Override
    public void onBackPressed() {
    	// Checks run in order: immediate mode, then an open recognition overlay (cancelled), then
    	// a visible interstitial (which gets the key). Only when none of these applies does the
    	// default back handling run.
    	if ( immediateMode ) {
    		super.onBackPressed();
	    }
	    else if ( isRecognitionOverlayShown ) {
	        cancelRecognition();
	    }
	    else if ( interstitialAdManager != null &&  interstitialAdManager.isShown() ) {
	    	interstitialAdManager.onBackPressed();
	    }
	    else super.onBackPressed();
    }

	/**
	 * Called when the terms of service dialog is accepted by the user.
	 */
    protected void onTOSAccepted() {
    }
    
    /**
     * Called when the terms of service dialog is rejected by the user. 
     */
    protected void onTOSRejected() {
    }
    
	@Override
	protected void onCreate(Bundle savedInstance) 
	{
		// Calls the base class's two-argument onCreate.
		super.onCreate(savedInstance, false);

		// Show terms of service, if needed
		if (!IUXManager.isTOSAccepted())
		{
			Settings.setBoolean("iux_started", true);
			UserLoggingEngine.getInstance().helpPageViewed("setup-welcome");
			AlertDialog dialog = TermsOfServiceManager.getTOSDialog(this, 
				// When the terms are accepted, notify the subclass
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						onTOSAccepted();
					}
				},
				// When the terms are rejected, close this activity
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						finish();
						onTOSRejected();
					}
				},
				// When the dialog is cancelled, close this activity
				new DialogInterface.OnCancelListener() { 
					public void onCancel(DialogInterface dialog) {
						finish();
						onTOSRejected();
					}
				}
			);
			
			dialog.show();
		}
		
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        
        // reco stuff
        recognizer = new VLRecognizer();
        
        // One dispatcher per activity. Its listener decides whether the recognition UI is reset at
        // once or animated out after dispatch.
        dispatcher = new VVSDispatcher( this, new DispatcherResultListener() );
        
        // Consumes the static restart flag so that only this newly created instance is marked as
        // not the first view.
        if ( restartingActivity )
        {
        	setFirstView(false);
        	restartingActivity = false;
        }

        executeFirstViewHandler();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		// Do a cold or warm start of the banner ad
        if ( bannerAdView != null && !doNotResumeAdView )
        {
        	if ( AdvertisingManager.areAdsEnabled() ) {
	            bannerAdView.onShowActivity();
        	}
        	else {
        		bannerAdView.setVisibility(View.GONE);
        	}
        }
        
        if ( interstitialAdManager != null ) {
        	// The interstitial manager is resumed while ads are enabled and cancelled once they
        	// are not.
        	if ( AdvertisingManager.areAdsEnabled() ) {
        		interstitialAdManager.onResume();
        	}
        	else interstitialAdManager.cancel();
        }
		// Cleared on every resume, so only the resume straight after initBannerAd skips the
		// banner.
		doNotResumeAdView = false;
		
        // Don't start listening until the IUX is complete
        if ( supportsAutoListen(getIntent()) && isFirstView() && !keyguardManager.inKeyguardRestrictedInputMode()
        		&& powerManager.isScreenOn() && IUXManager.isIUXComplete() )
        {
			startListening(false);
			wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "BelvirenHome");
			if ( wakeLock != null ) wakeLock.acquire();
        }

        // Warms the recognizer on each resume. onResults warms it again after each handled result.
        recognizer.warmup();
        super.onResume();

	}
	@Override 
	protected void onRestart() {
		super.onRestart();
	}
	@Override 
	protected void onStop() {
		
		LMTTServiceManager.updateLMTT(this);
		super.onStop();
	}
	@Override
	protected void onPause() {

		// Dispatch and recognition are stopped first. Queued ad requests are then dropped so
		// AdHandler does not request while hidden, and the wake lock is released and nulled so the
		// next auto-listen can take a new one.
		dispatcher.cancel();
		cancelRecognition();
        if ( bannerAdView != null )
        {
        	adHandler.removeMessages(AdHandler.ACTION_REQUEST_AD);
            bannerAdView.onHideActivity();
        }
        if ( interstitialAdManager != null ) {
        	interstitialAdManager.onPause();
        }
        if ( wakeLock != null ) 
        {
        	wakeLock.release();
        	wakeLock = null;
        }
        super.onPause();
	}
	
	@Override
	protected void onDestroy() {
        if ( bannerAdView != null )
        {
        	// The queued request is removed before the view is destroyed and nulled. AdHandler
        	// also checks for null before requesting.
        	adHandler.removeMessages(AdHandler.ACTION_REQUEST_AD);
            bannerAdView.destroy();
            bannerAdView = null;
        }
        
        if ( interstitialAdManager != null ) {
        	interstitialAdManager.onDestroy();
        }
		super.onDestroy();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // processIUX returning true means this activity finishes.
        if (IUXManager.processIUX( this )) finish();    
    }
    
    protected boolean supportsAutoListen(Intent intent) {
    	// With this default, onResume never auto-listens unless a subclass overrides it.
    	return false;
    }
    
    protected void stopPlayingAudio() 
    {
    	AudioPlayerProxy.stop();
    }
    
    protected void playAudio( AudioRequest request ) 
    {
    	AudioPlayerProxy.play(request);
    }
    
    /**
     * Overload chain: no args uses animation; next the field ID comes from the FIELD_ID setting,
     * defaulting to vp_main; then curText is empty and cursorPos is 0; finally the four-argument
     * version does the work.
     */
    protected void startListening() {
    	startListening(true);
    }

    protected void startListening( boolean animate ) {
        String fieldID = getDefaultFieldId();
        startListening(fieldID, animate);
    }
    
    private String getDefaultFieldId() {
        return Settings.getString("FIELD_ID", "vp_main");
    }

    protected void startListening( String fieldID ) {
    	startListening(fieldID, true);
    }
    
    protected boolean closeKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(view.getWindowToken(),0);
      }    

    protected void startListening( String fieldID, boolean animate ) {
    	startListening(fieldID, "", animate);
    }
    
    protected void startListening( String fieldID, String curText, boolean animate ) {
        startListening(fieldID, curText, 0, animate);
    }
    
    protected void startListening( String fieldID, String curText, int cursorPos, boolean animate )
    {
        // Builds the recognition context from the field, the current text and cursor, and the
        // subclass's recognition source (stored in custom6).
        SRContext srContext = SRContext.newInstance();
        srContext.setFieldContext("Belviren");
        srContext.setFieldID(fieldID);
        srContext.setCursorPos(cursorPos);
        srContext.setCurText(curText);
        srContext.setCustom6(getRecognitionSource());
        // Stored before showListening, which reads it to choose between animated and immediate
        // display.
        animateDuringReco = animate;

        // The overlays are created before the recognizer starts, because listener callbacks such
        // as onBeginningOfSpeech and onRmsChanged use recoOverlay and recoButtonContainer.
        showListening();
        recognizer.startListening(srContext, this, new RecognizerListener());
    }
    
    protected String getRecognitionSource() {
    	return "unknown";
    }
    
    protected void showListening() 
    {
        // A second call while the UI is already shown does nothing, so views are never added
        // twice.
        if (!isRecognitionOverlayShown) 
        {
            isRecognitionOverlayShown = true;
            if (getStartListeningButton() != null) getStartListeningButton().setEnabled(false);
            if ( bannerAdView != null ) bannerAdView.setEnabled(false);
            
            // On first use each view is inflated straight into the container. Later the same
            // instance is added back, because resetRecognitionUI removed it. Adding order sets the
            // stacking: overlay, then buttons, then header.
            if (recoOverlay == null) 
            {
                recoOverlay = (RecoOverlay) View.inflate(this, R.layout.reco_overlay, container).findViewById(R.id.reco_overlay);
                recoOverlay.setListener(this);
            }
            else
                container.addView(recoOverlay); 
            
            if (recoButtonContainer == null) 
            {
            	recoButtonContainer = (RecoButtonContainer) View.inflate(this, R.layout.reco_button_container, container).findViewById(R.id.reco_button_container);
                recoButtonContainer.setListener(this);
            }
            else
                container.addView(recoButtonContainer);
            
            if ( showListeningBanner() ) 
            {
                if (recoHeaderContainer == null) 
                	recoHeaderContainer = (RecoHeaderContainer) View.inflate(this, R.layout.reco_header_container, container).findViewById(R.id.reco_header_container);
                else
                    container.addView(recoHeaderContainer);
            }
            
            // reset is called on every show, including for re-used views.
            recoOverlay.reset();

            if ( showListeningBanner() )
                recoHeaderContainer.reset();
    
            recoButtonContainer.reset();

            // Animated path: the overlay fades in, the header slides from the top and the buttons
            // from the bottom. The subclass's view fades out and is set to GONE when the fade
            // ends. Without animation that view is hidden at once.
            if ( animateDuringReco ) 
            {
	            recoOverlay.startAnimation(AnimationUtils.fadeInAnimation());
	            
                if ( showListeningBanner() )
                    recoHeaderContainer.startAnimation(AnimationUtils.inFromTopAnimation());
                
	            Animation buttonAnim = AnimationUtils.inFromBottomAnimation(); 
	            recoButtonContainer.startAnimation(buttonAnim);
	            
	            if ( viewToHideDuringRecognition() != null ) 
	            {
	            	Animation fadeOut = AnimationUtils.fadeOutAnimation();
	            	fadeOut.setAnimationListener( new AnimationUtils.AnimationListenerBase() { 
	            		@Override
	            		public void onAnimationEnd() { viewToHideDuringRecognition().setVisibility(View.GONE); } });
		            viewToHideDuringRecognition().startAnimation(fadeOut);
	            }
	
	        } 
            else 
            {
	            if ( viewToHideDuringRecognition() != null ) viewToHideDuringRecognition().setVisibility(View.GONE);
	        }
        } 
    }

    protected void showThinking() 
    {
    	recoOverlay.showThinking();
    	if ( showListeningBanner() ) recoHeaderContainer.showThinking();
        // Records that a first utterance has finished. initBannerAd checks this flag before
        // creating any banner.
        Settings.setBoolean("belviren.first_utt_complete", true);
        recoButtonContainer.disableDoneButton();
    }
    
    protected void cancelRecognition() {
        // A running recognizer is cancelled, and its onRecognitionCanceled callback closes the UI
        // with animation. If nothing is running, the UI is hidden directly.
        if (recognizer.isRunning())
            recognizer.cancel();
        else
        	resetRecognitionUI();
    }  
    
	@Override
	public boolean onSearchRequested() {
		boolean result = false;
		// Searching is allowed only where the action bar is supported. Otherwise this returns
		// false and recognition is left untouched.
		if ( ClientConfiguration.ACTION_BAR.isSupported() ) {
			cancelRecognition();
			result = super.onSearchRequested();
		}
		return result;
	}
	
	public void onDoneTapped() {
    	// Ends audio capture. The results then arrive through RecognizerListener.onResults while
    	// the thinking state is shown.
    	recognizer.stopListening();
    	showThinking();
    }
    
    public void onCancelTapped() {
    	// Cancelling first means any parked actions run after the recognition UI has been reset or
    	// closed.
    	cancelRecognition();
    	// Process pending results after cancel is tapped
    	if ( pendingResults != null )
    	{
    		// pendingResults is cleared before processing, so a second tap cannot dispatch the
    		// same actions again.
    		SRRecognitionResponse results = pendingResults;
    		pendingResults = null;
    		processResults(results);
    	}
    	if ( immediateMode ) finish();
    }
    
    public void onSpeakTapped() {
        // Cancels the current state, which includes running any pending actions, then starts a new
        // animated listen.
        onCancelTapped();
        startListening();
    }
    
    protected void addLowRecoOverlay() {

		// Inflated into the container once and then re-shown each time.
		if (lowRecoOverlay == null)
		{
            lowRecoOverlay = (LowRecoOverlay) View.inflate(this, R.layout.low_reco_overlay, container).findViewById(R.id.low_reco_overlay);
    		lowRecoOverlay.setListener(this);
		}
		
        lowRecoOverlay.setVisibility(View.VISIBLE);
        // Example: confidence 42.7 is shown as 42. The overlay then fades out over 8000 ms and is
        // set to GONE when the fade ends.
        lowRecoOverlay.setConfidence((int)confidence);
        Animation fadeOut = AnimationUtils.fadeOutAnimation(8000);
        fadeOut.setAnimationListener( new AnimationUtils.AnimationListenerBase() { 
        		@Override
        		public void onAnimationEnd() { lowRecoOverlay.setVisibility(View.GONE); } });
        lowRecoOverlay.startAnimation(fadeOut);
    }    

    public void onTipsTapped() {

    	// Swaps the recognition overlay for the hints view. The button container is removed and
    	// added back after the hints so it stays on top, showing the speak button.
    	if (recoOverlay != null)
    		container.removeView(recoOverlay);
    	
		if (recoButtonContainer != null)
			container.removeView(recoButtonContainer);
		
		if (hintsOverlay == null)
			hintsOverlay = (HintsOverlay) View.inflate(this, R.layout.hints_overlay, container).findViewById(R.id.hints_overlay);
        else
            container.addView(hintsOverlay);
		
		if (recoButtonContainer == null) {
			recoButtonContainer = (RecoButtonContainer) View.inflate(this, R.layout.reco_button_container, container).findViewById(R.id.reco_button_container);
			recoButtonContainer.setListener(this);
		}
        else
            container.addView(recoButtonContainer);

		recoButtonContainer.showSpeakButton();
		
        // Marks the UI as shown so resetRecognitionUI later removes the hints view together with
        // the buttons.
        isRecognitionOverlayShown = true;
        UserLoggingEngine.getInstance().landingPageViewed("reco-tips");
    }

    /**
     * Defaults: no view is hidden during recognition, there is no start button to disable, and the
     * listening banner is shown.
     */
    protected View viewToHideDuringRecognition() { return null; }
    protected View getStartListeningButton() { return null; }
    protected boolean showListeningBanner() { return true; }

    protected void onReadyForSpeech() {
    }
    
    protected void onBeginningOfSpeech() {
    	// Uses views that showListening created before the recognizer was started.
    	recoButtonContainer.enableButtons();
    	recoOverlay.onStartListening();
    }
    
    protected void onEndOfSpeech() {
    	showThinking();
    }
    
	protected void onError( String codeString, String message ) {
		
		// Runs on the UI thread through runOnUiThread. It shows the error text as a long toast and
		// then hides the recognition UI at once.
		runOnUiThread(new Runnable() { public void run() {
			Toast.makeText(VLActivity.this, codeString, Toast.LENGTH_LONG).show();
			resetRecognitionUI();
		}});
    	
    }
    
    protected final void onResults( SRRecognitionResponse results )
    {
        // Stored before the null check, so lastResults can become null.
        lastResults = results;
        if ((results != null)) 
        {
        	confidence = 100;
        	// Example: a parse group confidence of 35 replaces the default of 100. With no results
        	// or parse group the value stays 100.
        	if ( results.getResults() != null && results.getResults().getParseGroup() != null ) {
        		confidence = results.getResults().getParseGroup().getConfidence();
        	}
        	
        	// A yes/no dialog is executed as a regular action instead of being shown as a message.
        	Action msgAction = results.removeShowMessageAction();
        	// A yes/no dialog is re-added as a normal action, so it falls through to
        	// processResults like any other action.
        	if ( msgAction != null && "yesnodialog".equals(msgAction.getStringParamValue("Type")) )
        	{
        		results.addAction(msgAction);
        		msgAction = null;
        	}

        	// If there is a message to be displayed
        	if ( msgAction != null || results.hasMessages() ) 
        	{
        		// If there is a dialog
        		if ( msgAction != null ) 
        		{
        			// An empty recognition shows the tips button and a speak button instead of OK.
        			// It returns before any actions are parked.
        			boolean isEmptyReco = "NothingRecognized".equals(msgAction.getStringParamValue("Code"));
        			if ( isEmptyReco ) recoOverlay.showTipsButton();
        			// Remove the banner
                    if ( showListeningBanner() ) container.removeView(recoHeaderContainer);
        			recoOverlay.showMessage(msgAction);
        			// If this is the empty reco, then show speak instead of ok button
        			if ( isEmptyReco )
        			{
                		recoButtonContainer.showSpeakButton();
                		return;
        			}
        		}
        		else 
        		{
        			recoOverlay.showMessage( results.getFirstMessage() );
        		}
        		recoButtonContainer.showOKButton();
        		results.removeShowMessageAction();
        		// Non-message actions wait in pendingResults until onCancelTapped processes them.
        		if ( results.hasNonMessageActions() ) pendingResults = results;
        		return;
        	}
        	else 
        	{
        		processResults(results);
        	}
        }

        // A null response reaches here directly. canFinish(null) is true, so in immediate mode the
        // activity finishes.
        if ( immediateMode && canFinish(results) ) {
		    finish();
        }
        else {
	        resetRecognitionUI();
	        recognizer.warmup();
        }
    }

    /**
     * Example: an action named superdialcontact (matched case-insensitively) returns false and
     * keeps the activity open. A null response or null action list returns true.
     */
    private boolean canFinish(SRRecognitionResponse results) {
    	if ( results == null ) return true;
		ActionList actionList = results.getActionList();
		if ( actionList == null ) return true;
		for( int i = 0; i < actionList.size(); i++ ) {
			if ( "SuperDialContact".equalsIgnoreCase(actionList.elementAt(i).name) )
				// SuperDialContact commands keep the activity open
				return false;
		}
    	return true;
    }
    
    /**
     * The utterance text goes to handleRecognitionText first. If the subclass consumes it, the UI
     * animates closed and no actions are dispatched. Otherwise any non-message actions go to the
     * dispatcher, whose listener closes the UI when dispatch completes.
     */
    protected void processResults( SRRecognitionResponse results ) 
    {
        String text = null;
        
        if ( results != null ) 
        {
            if ( results.hasResults() && results.getResults().getUttResults() != null )
            	text = results.getResults().getUttResults().getString();

            // If UI should be updated with the recognition text
            if ( text != null && handleRecognitionText(text) )
            {
            	closeRecognitionUI();
            }
            // Otherwise dispatch the action list
            else 
            {
            	if ( results.hasNonMessageActions() ) dispatcher.resultHandler(results);
            }
            
        }

    }
    
    protected boolean handleRecognitionText( String recognitionText ) { return false; }
    
    // Completely hides the recognition UI immediately
    protected void resetRecognitionUI() 
    {
        // Views are removed only when the button container is attached to this container. The
        // enabled and visible state of the start button, the hidden view and the banner ad is
        // restored either way.
        if (isRecognitionOverlayShown)
        {
        	isRecognitionOverlayShown = false;
            if ( recoButtonContainer != null && container != null && recoButtonContainer.getParent() == container )
            {
	            if ( showListeningBanner() ) container.removeView(recoHeaderContainer);
	        	container.removeView(recoButtonContainer);
	        	container.removeView(recoOverlay);
	        	if ( hintsOverlay != null ) container.removeView(hintsOverlay);
            }
        	
            if ( viewToHideDuringRecognition() != null ) viewToHideDuringRecognition().setVisibility(View.VISIBLE);
            if ( getStartListeningButton() != null ) getStartListeningButton().setEnabled(true);
            if ( bannerAdView != null ) bannerAdView.setEnabled(true);
        }
    }
    
    // Animates the recognition UI out using an AnimationGroup, which then calls resetRecognitionUI()
    protected void closeRecognitionUI() 
    {
        // While the close animation runs, isRecognitionOverlayShown stays true, so showListening
        // does nothing until resetRecognitionUI runs at the group's end.
        if (isRecognitionOverlayShown)
        {
        	if ( animateDuringReco ) 
	        {
	            Animation fadeIn = null;
	            Animation scrollUp = null;
	            Animation fadeOut = AnimationUtils.fadeOutAnimation();
	            Animation scrollDown = null;

	            // fadeIn exists only when there is a view to bring back, and scrollUp only when
	            // the banner is shown. Null animations are left out of the group.
	            if ( viewToHideDuringRecognition() != null ) fadeIn = AnimationUtils.fadeInAnimation();
	            if ( showListeningBanner() ) scrollUp = AnimationUtils.outToTopAnimation();
	            scrollDown = AnimationUtils.outToBottomAnimation();
	            
	            // When the group ends, the views are removed through resetRecognitionUI on the UI
	            // thread.
	            AnimationUtils.AnimationGroup group = new AnimationUtils.AnimationGroup() {
	                @Override
	            	public void onAnimationEnd() { runOnUiThread( new Runnable() {  public void run() { resetRecognitionUI(); } } ); }
	            };
	            
	            group.add(scrollDown);
	            if ( scrollUp != null ) group.add(scrollUp);
	            if ( fadeOut != null ) group.add(fadeOut);
	            if ( fadeIn != null ) group.add(fadeIn);
	            
	        	recoOverlay.startAnimation(fadeOut);
	        	if ( viewToHideDuringRecognition() != null ) viewToHideDuringRecognition().startAnimation(fadeIn);
	        	if ( showListeningBanner() ) recoHeaderContainer.startAnimation(scrollUp);
	        	recoButtonContainer.startAnimation(scrollDown);
	        }
	        else
	        {
	            resetRecognitionUI();
	            
	        }
        }
    }
    
    
    public void onRecognitionDone() {
    }

    protected void showHelp() {
        startActivity(new Intent(this, HelpHomeScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    protected void showSettings() 
    {
		startActivity(new Intent(this, SettingsScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /************************************
     * Main Menu
     ************************************/
    protected void makeDefaultMenu( Menu menu ) {
    	menu.add(0, MENU_INFO, MENU_INFO, getString(R.string.ui_menu_info)).setIcon(R.drawable.ic_menu_info_details);

    	// Remove-ads appears only when ads are enabled and the market is available.
    	if ( AdvertisingManager.areAdsEnabled() && AdvertisingManager.isMarketAvailable(getBaseContext()) ) 
            menu.add(0, MENU_REMOVE_ADS, MENU_REMOVE_ADS, getString(R.string.ads_remove_ads_short)).setIcon(R.drawable.ic_menu_remove_picture);

		menu.add(0, MENU_SETTINGS, MENU_SETTINGS, getString(R.string.help_menu7)).setIcon(R.drawable.ic_menu_preferences);

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true. IDs not matched by any case return false.
        boolean result = true;

        switch (item.getItemId()) {
	        case MENU_INFO:
                showHelp();
                break;
            case MENU_REMOVE_ADS:
            	AdvertisingManager.startRemoveAdsPurchaseFlow(this);
            default:
                result = false;
                break;
	        case MENU_SETTINGS:
                showSettings();
                break;
	        case MENU_DEBUG:
                startActivity(new Intent(this, DebugSettings.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case MENU_SPEEDTEST:
                SpeedtestScreen.setupTest();
                startActivity(new Intent(this, SpeedtestScreen.class));
                break;
	        case MENU_RESET:
	        	// Clears the car intro state, every setting and the speech cache, then ends the
	        	// process.
	        	CarIUXManager.reset();
            	Settings.resetAllSettings(this);
        		TTSCache.purgeCache(this, true);

                System.exit(-1);	        	
    			Toast.makeText(getApplicationContext(), "IUX and TOS successfully reset", Toast.LENGTH_SHORT).show();
	        	break;
	        	
	        case MENU_LMTT:
	        	// Overwrites last_lmtt_time with an altered current time and then asks for an LMTT
	        	// update right away.
	        	Calendar cal = Calendar.getInstance();
	        	cal.set(0, 0);
	        	Settings.setLong("last_lmtt_time", cal.getTimeInMillis());
	        	LMTTServiceManager.updateLMTTImmediately(this);
	        	break;
	        	
	        case MENU_SHOW_FULL_AD:
	        	showInterstitialAdAndFinish();
	        	break;
	        case MENU_RESET_INTRO:
	        	// Marks the intro flow as incomplete, then replaces this activity with a fresh
	        	// home screen.
	        	IUXManager.setIUXComplete(false);
	        	finish();
            	startActivity(new Intent(this, HomeActivity.class));
	        	break;
	        case MENU_DIAGNOSTIC:
	        	showDiagnostics();
	        	break;
        }

        return result;
    }
    
    protected void addDebugMenu( boolean visible ) {
    	// Only records the flag. The items are added in onCreateOptionsMenu, so this takes effect
    	// the next time that menu is built.
    	debugMenuAdded = visible;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mainMenu = menu;
        makeDefaultMenu(menu);
    	
        if ( debugMenuAdded ) {
        	addDebugOptionsToMenu();
        }
        return true;
    }
    
	protected synchronized void showDiagnostics() {
        startActivity(new Intent(this, DiagnosticActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
    
    private void addDebugOptionsToMenu() {
    	// Debug items sort in the secondary category at offsets 0 to 6, after the default items.
    	mainMenu.add(0, MENU_DEBUG, Menu.CATEGORY_SECONDARY, "Debug Settings").setIcon(R.drawable.ic_menu_preferences);
    	mainMenu.add(0, MENU_SPEEDTEST, Menu.CATEGORY_SECONDARY + 1, "Speed Test").setIcon(R.drawable.ic_menu_preferences);
    	mainMenu.add(0, MENU_RESET, Menu.CATEGORY_SECONDARY + 2, "Reset IUX").setIcon(R.drawable.ic_menu_preferences);
    	mainMenu.add(0, MENU_LMTT, Menu.CATEGORY_SECONDARY + 3, "Reset LMTT").setIcon(R.drawable.ic_menu_preferences);
    	mainMenu.add(0, MENU_SHOW_FULL_AD, Menu.CATEGORY_SECONDARY + 4, "Show Full-screen Ad").setIcon(R.drawable.ic_menu_preferences);
    	mainMenu.add(0, MENU_RESET_INTRO, Menu.CATEGORY_SECONDARY + 5, getString(R.string.ui_menu_reset)).setIcon(R.drawable.ic_reset);
    	mainMenu.add(0, MENU_DIAGNOSTIC, Menu.CATEGORY_SECONDARY + 6, "Diagnostics").setIcon(R.drawable.ic_menu_preferences);
	}


	protected int curDialogID;
    /**
     * removeCurrentDialog treats -1 as no dialog and sets the field to -1 after removing one.
     */
    protected void removeCurrentDialog() {
        if (curDialogID != -1) {
            removeDialog(curDialogID);
            curDialogID = -1;
        }
    }
    
    /****
     * Utilities for appending text in a slightly Smarter Way [TM]
     */
    protected void appendText(EditText textView, String text) {
        // Examples: "call" plus "home" gives "call home". "call " plus "home" gives "call home"
        // with no extra space. Empty or whitespace-only text is replaced by "home". The cursor
        // then moves to the end.
        String curString = textView.getText().toString();
        String newString;        
        if (curString != null && curString.trim().length() > 0) {
            if (Character.isSpace(curString.charAt(curString.length() - 1))) {
                newString = curString + text;
            } else {
                newString = curString + " " + text;
            }
        } else {
            newString = text;
        }
        textView.setText(newString);
        textView.setSelection(newString.length());
    }

    protected void setText(EditText textView, String text) {
        textView.setText(text);
        // Puts the cursor after the new text.
        textView.setSelection(text.length());
    }

	/** interface to vvs request information **/
    private class DispatcherResultListener implements VVSDispatcher.VVSDispatcherResultListener {
    	
    	/**
    	 * Reset on each dispatch start, so it reflects only the current dispatch.
    	 */
    	boolean resultsHandled = false;
    	
		@Override
		public void onStart( VVSDispatcher dispatcher ) {
			resultsHandled = false;
			
		}

		@Override
		public void onResultsHandled( VVSDispatcher dispatcher, Intent actionIntent ) {
			resultsHandled = true;
		}

		@Override
		public void onComplete( VVSDispatcher dispatcher ) {

			// When an action intent was handled, the UI is removed at once. Otherwise it animates
			// out.
			if ( resultsHandled ) { 
				resetRecognitionUI();
			}
			else {
				closeRecognitionUI();
			}
		}	
    }
    
    private class RecognizerListener implements VLRecognizerListener
    {
		@Override
		public void onBeginningOfSpeech() { VLActivity.this.onBeginningOfSpeech(); }

		@Override
		public void onEndOfSpeech() {
			// End, ready and results callbacks are forwarded only while the recognizer is running,
			// so callbacks arriving after a cancel are dropped.
			if (recognizer.isRunning()) {
		    	VLActivity.this.onEndOfSpeech();
			}
		}

		@Override
		public void onError(int code) { 
			
			// The error code is mapped to a string resource, with reco_error_0 used for codes
			// missing from ERROR_IDS.
			Integer id = VLRecognitionResult.ERROR_IDS.get(code);
			if ( id == null ) id = R.string.reco_error_0;
			VLActivity.this.onError(getString(id), "");  
		}

		@Override
		public void onReadyForSpeech() { 
			if (recognizer.isRunning()) {
				VLActivity.this.onReadyForSpeech();
			}
		}

		@Override
		public void onResults(SRRecognitionResponse results) { 
			if (recognizer.isRunning()) {
				VLActivity.this.onResults( results ); 
			}
		}
	
		@Override
		public void onRmsChanged(float rmsdB) {
			recoOverlay.onRMSChanged(rmsdB);
		}
		
		@Override
		public void onStatusMessage(String message) {
		}
	
		@Override
		public void onRecognitionStopped() {
			// Re-enables the start button as soon as recognition stops, before the subclass hook
			// runs.
			if ( getStartListeningButton() != null ) getStartListeningButton().setEnabled(true);
			VLActivity.this.onRecognitionDone();
		}
	
		@Override
		public void onRecognitionCanceled() {
			// A cancel from cancelRecognition ends here, closing the UI with animation when
			// animation is on.
			VLActivity.this.closeRecognitionUI();
		}
    }
    
    /**
     * Stays null until initBannerAd has run with ads enabled and a first utterance completed.
     */
    protected RentavikView getBannerAd()
    {
		return bannerAdView;
	}
	
    /**
     * Initializes the interstitial ad manager.
     */
    protected void initInterstitialAd( String adZoneId ) {
    	if ( AdvertisingManager.areAdsEnabled() ) {
    		// Built on the parent container, so setParentContainer has to be called first.
    		interstitialAdManager = new InterstitialAdManager( adZoneId, getParentContainer(), this );
    	}
    }
    
    /**
     * Initializes the banner ad view for the given ad zone and schedules the
     * first ad request through the AdHandler.
     */
    protected void initBannerAd( String adZoneId ) 
    {
    	// Don't display ads before the user's first recognition has completed
    	if ( AdvertisingManager.areAdsEnabled() && Settings.getBoolean("belviren.first_utt_complete", false) )
    	{
        	// Create a new AdHandler on the UI thread that will request ads for this RentavikView
        	adHandler = new AdHandler();
            // Sets doNotResumeAdView so the onResume that follows leaves the new banner alone. The
            // first ad request is posted 4000 ms later.
            bannerAdView = (RentavikView) findViewById(R.id.mainAdView);
            AdvertisingManager.initAdView(this, bannerAdView, adZoneId);
            bannerAdView.setRentavikAdListener(new RentavikAdListenerBase(bannerAdView));
            doNotResumeAdView = true;
            adHandler.sendEmptyMessageDelayed(AdHandler.ACTION_REQUEST_AD, 4000);
            
    	}
    }
    
    /**
     * Shows the interstitial ad if there is one, otherwise finishes the activity.
     */
    protected void showInterstitialAdAndFinish() {
    	if ( interstitialAdManager != null ) {
        	// Every view in the container is replaced by the interstitial view. Without a manager
        	// the activity simply finishes.
        	this.container.removeAllViews();
        	this.container.addView(interstitialAdManager.getView());
    		interstitialAdManager.show();
    	}
    	else finish();
    }
    
    /**
     * Handler used to interact with the rentavik ad view on the UI thread
     */
    class AdHandler extends Handler
    {
    	public static final int ACTION_REQUEST_AD = 0;
    	
    	@Override
    	public void handleMessage( final Message msg )
    	{
    		switch( msg.what )
    		{
    		// Requests are deferred while recognition runs. Example: recognition running from 0 to
    		// 10 s re-posts the request at 4 s and 8 s, and requests at 12 s.
    		case ACTION_REQUEST_AD:
    			// Postpone the ad request while recognition is running
    			if ( VLActivity.this.recognizer.isRunning() )
    			{
    				sendEmptyMessageDelayed(ACTION_REQUEST_AD, 4000);
    			}
    			else
    			{
	                if ( bannerAdView != null )
	                {  
	                      bannerAdView.sendRequestForAd();
	                }
    			}
                break;
    		}
    	}
    };

    
}
