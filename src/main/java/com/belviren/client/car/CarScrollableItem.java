/*
 * Base view for items in a scrollable container, holding the TaskController, CarActivityDelegate
 * and ScrollableContainer that callers hand in through setters. Most methods return defaults that
 * subclasses override to change talk button, auto-listen, hint, prompt and action handling.
 * onShown, onHidden and onRemoved track the item's visibility lifecycle. The first onShown only
 * records that the item has been seen, and each later onShown cancels playing audio through the
 * delegate. onRemoved clears all three references, so the delegate must be set again before
 * another onShown.
 */
package com.belviren.client.car;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.belviren.client.R;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.audio.AudioRequest;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.asr.RecoResponder;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.scroller.ScrollableContainer;
import com.belviren.client.scroller.ScrollableItem;
import com.belviren.client.vlservice.response.Action;

public abstract class CarScrollableItem extends RelativeLayout implements ScrollableItem, RecoResponder {
	/**
	 * Not assigned in this class; subclasses set it, and getAutoListenRequest returns it.
	 */
	protected AudioRequest autoListenRequest;
	protected TaskController controller;
	protected CarActivityDelegate delegate;
	protected ScrollableContainer container;
	protected boolean shown = false;
	/**
	 * Lets onShown skip cancelling audio on the first display, so audio that starts as the item
	 * first appears keeps playing.
	 */
	protected boolean shownForTheFirstTime = true;
	
	/**
	 * Set by application-specific views that need more space in the bottom container of the main car activity.
	 */
	protected boolean overloadingBottomContainer = false;
	/**
	 * Returned by supportsAutoListen. autoListenShouldTrigger is a separate per-occasion switch
	 * that callers flip through setAutoListenShouldTrigger.
	 */
	protected boolean autoListenEnabled = true;
	protected boolean autoListenShouldTrigger = true;
	
	public CarScrollableItem(Context context, AttributeSet attrs) {
		super( context, attrs);		
	}
	
	public void setTaskController( TaskController controller) {
		this.controller = controller;
	}
	
	public TaskController getTaskController() {
		return controller;
	}
	
	/**
	 * Returns null when no controller is set, for example after onRemoved. getSRContext passes
	 * that result on unchanged.
	 */
	public String getFieldID() {
		return controller != null ? controller.getFieldIDForItem( this) : null;
	}
	
	public void setCarActivityDelegate( CarActivityDelegate delegate) {
		this.delegate = delegate;
		// Called after the field is assigned, so an overriding hook can use delegate right away.
		onDelegateAttached();
	}

	public void onCreateOptionsMenu(Menu menu) {
		
		
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		
		return false;
	}
	
	/**
	 * Override this and return false if you wish to hide the talk button for this item.
	 */
	public boolean isTalkButtonEnabled() {
		return true;
	}
	
	/**
	 * Override this and return false if you wish to keep the talk button hidden for this item.
	 */
	public boolean isRecognitionSupported() {
		return true;
	}
	
	public CarActivityDelegate getCarActivityDelegate() {
		return delegate;
	}
	
	public boolean isOverloadingBottomContainer() {
		return overloadingBottomContainer;
	}
	
	public boolean supportsAutoListen() {
		return autoListenEnabled;
	}
	
    public boolean shouldCancelTTSWhenShown() {
        return true;
    }

	public void setAutoListenShouldTrigger(boolean b) {
		autoListenShouldTrigger = b;
	}
	
	public boolean shouldAutoListenTrigger() {
		return autoListenShouldTrigger;
	}	
	
	public AudioRequest getAutoListenRequest() {
		return autoListenRequest;
	}
	
	public boolean lockScreenOnStartListen() {
		return false;
	}

	public boolean ignoreBackKey() {
		return false;
	}
	
	public boolean removeOnTaskStart() {
		return true;
	}
	
	/**
	 * Subclasses can override this to take certain actions once the delegate is attached.
	 */
	public void onDelegateAttached() {		
	}

	public void setScrollableContainer(ScrollableContainer container) {
		this.container = container;
	}

	public ScrollableContainer getScrollableContainer() {
		return container;
	}

	public void onShown() {
		shown = true;
		if (shownForTheFirstTime) {
			shownForTheFirstTime = false;
		} else {
			// Runs on every display after the first, so audio from elsewhere stops when the user
			// scrolls back to this item; delegate must not be null here.
			delegate.cancelPlayingAudio();
		}
	}

	public void onHidden() {
		shown = false;
	}

	public boolean isShown() {
		return shown;
	}

	/**
	 * Drops every collaborator reference, so a removed item holds none of them. Calls that need
	 * the controller or delegate fall back to null results or need the references set again.
	 */
	public void onRemoved() {
		shown = false;
		container = null;
		delegate = null;
		controller = null;
	}

	public boolean displayTryAgain() {
		return true;
	}

	public boolean displayLabel() {
		return false;
	}
	
	public boolean supportsHints() {
		return false;
	}
	
	public int getHintDelay() {
		return 1500;
	}
	
	public String getRandomHint() {
		return null;
	}
	
	public String getRecoButtonDisplayLabel() {
		return getContext().getResources().getString(R.string.tap_and_speak);
	}
	
	public String getShownPrompt() {
		return null;
	}
	
	public TTSRequest getSpokenPrompt() {
		return null;
	}

	/**
	 * Builds a new context on each call, keyed by the current field ID; the ID may be null when no
	 * controller is set.
	 */
	public SRContext getSRContext() {
		return new AndroidSRContext( getFieldID());
	}

	public boolean handleLPAction( String action) {
		return false;
	}

	public boolean handleUpdatePage( Action action) {
		return false;
	}	

	public void onTTSRequestDidPlay(AudioRequest request) {
	}
}
