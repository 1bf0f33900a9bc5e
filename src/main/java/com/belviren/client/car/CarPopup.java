/*
 * Shows one popup at a time as this layout's only child: either an alert with a title and message,
 * or a speech prompt popup that steps through recognition states.
 * showListeningStartingWithPromptPopup builds or reuses the prompt views, fills them and sets
 * shown. After that, showListeningStarted reveals the microphone image, showThinking swaps it for
 * a progress bar, and hide shrinks the popup away and clears shown. Those later calls and
 * onRMSChanged do nothing while shown is false, so the prompt popup must be shown first.
 * showAlertPopup does not touch the shown flag.
 */
package com.belviren.client.car;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.asr.MicrophoneImageView;

/**
 * Various popup windows. To change the look of a popup view, please modify one of the car_home_popup_* layouts.
 */
 
public class CarPopup extends RelativeLayout {
	
	private CarActivityDelegate delegate;
	/**
	 * True from showListeningStartingWithPromptPopup until hide. It gates every prompt-popup
	 * update, because the prompt view fields stay null until that method first inflates them.
	 */
	private boolean shown = false;
	private RelativeLayout alertPopup;
	private TextView titleView;
	private TextView messageView;
	private RelativeLayout appPopup;
	private MicrophoneImageView appPopupImage;
	private TextView appPopupLabel;
	private ProgressBar appPopupProgress;
	private LinearLayout exampleContainer;
	private CarAnim carAnim;
	private Animation popupAppearAnimation;
	
	public CarPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		carAnim = CarAnim.newInstance();
	}
	
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void init( CarActivityDelegate delegate) {
		this.delegate = delegate;
	}
	
	/**
	 * Shows an alert popup.
	 */
	public void showAlertPopup(String title, String message) {
		// Inflates only when the first child is not the current alert popup. Repeated alerts reuse
		// the same views and just change their text, while a prompt popup shown in between is
		// removed here.
		if( getChildCount() == 0 || getChildAt( 0) != alertPopup) {
			removeAllViews();
			// Inflated without a parent and then added, so alertPopup itself is child 0 and the
			// identity check above matches on the next call.
			alertPopup = ( RelativeLayout) inflate( getContext(), R.layout.car_home_popup_alert, null);
			titleView = ( TextView) alertPopup.findViewById( R.id.title);
			messageView = ( TextView) alertPopup.findViewById( R.id.message);
			addView( alertPopup);
		}
		titleView.setText( title);
		messageView.setText( message);
	}

	public void showListeningStartingWithPromptPopup( String prompt, Hints.PromptExample[] examples, boolean animated) {
		if( prompt == null) {
			return;
		}
		// Views are reused only when the view with id parent_container is the first child;
		// otherwise the prompt layout is inflated again and all cached view fields are refreshed.
		if( getChildCount() == 0 || getChildAt( 0) != appPopup) {
			removeAllViews();
			inflate( getContext(), R.layout.car_home_popup_prompt, this);
			appPopup = ( RelativeLayout) findViewById( R.id.parent_container);
			appPopupImage = ( MicrophoneImageView) appPopup.findViewById( R.id.popup_image);
			appPopupLabel = ( TextView) appPopup.findViewById( R.id.popup_label);
			appPopupProgress = ( ProgressBar) appPopup.findViewById( R.id.popup_progress);
			exampleContainer = ( LinearLayout) appPopup.findViewById( R.id.example_container);
		}

		// A non-null examples array must hold at least two entries: only indices 0 and 1 are read
		// and any further entries are ignored.
		if (examples != null) {
			TextView ex1Text = ( TextView) exampleContainer.findViewById( R.id.text_ex1);
			TextView ex2Text = ( TextView) exampleContainer.findViewById( R.id.text_ex2);
			ImageView ex1Icon = ( ImageView) exampleContainer.findViewById( R.id.icon_ex1);
			ImageView ex2Icon = ( ImageView) exampleContainer.findViewById( R.id.icon_ex2);
			ex1Text.setText( examples[0].example);
			ex1Icon.setImageResource( examples[0].icon);
			ex2Text.setText( examples[1].example);
			ex2Icon.setImageResource( examples[1].icon);
			exampleContainer.setVisibility( View.VISIBLE);
		} else {
			exampleContainer.setVisibility( View.GONE);
		}
		
		// Both branches leave the same pre-listen state: label visible with the prompt, image and
		// progress hidden, and the prelisten background. The animated branch also fades and scales
		// the popup from 0 to 1 around its centre over 300 ms.
		if( animated) {
			AnimationSet set = new AnimationSet( true);
			AlphaAnimation aa = new AlphaAnimation( 0.0f, 1.0f);
			set.addAnimation(aa);
			ScaleAnimation sa = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
			set.addAnimation(sa);
			set.setDuration(300);
			appPopup.setVisibility( View.VISIBLE);
			appPopupProgress.setVisibility( View.INVISIBLE);
			appPopupImage.setVisibility( View.INVISIBLE);
			appPopupLabel.setVisibility( View.VISIBLE);
			appPopup.setBackgroundResource( R.drawable.car_popup_prelisten);
			appPopupLabel.setText( prompt);
			appPopup.startAnimation( set);
			appPopupImage.preloadCache();
		} else {
			appPopup.setVisibility( View.VISIBLE);
			appPopupProgress.setVisibility( View.INVISIBLE);
			appPopupImage.setVisibility( View.INVISIBLE);
			appPopupLabel.setVisibility( View.VISIBLE);
			appPopup.setBackgroundResource( R.drawable.car_popup_prelisten);
			appPopupLabel.setText( prompt);
			appPopupImage.preloadCache();
		}
	
		// Set even when the popup was already shown, so a repeated prompt simply refreshes its
		// contents.
		shown = true;					
	}	

	public void showListeningStarted() {
		if( shown) {
			// Switches from the pre-listen look to the listening look. The prompt label is left
			// visible, so it stays next to the microphone image.
			appPopup.setBackgroundResource( R.drawable.car_popup_listen);
			appPopup.setVisibility( View.VISIBLE);
			appPopupImage.setVisibility( View.VISIBLE);
			appPopupProgress.setVisibility( View.INVISIBLE);
		}
	}


	public void showThinking() {
		if( shown) {
			// Examples are made INVISIBLE rather than GONE, so the space they took in the layout
			// is kept while thinking.
			if (exampleContainer.getVisibility() == View.VISIBLE) {
				exampleContainer.setVisibility( View.INVISIBLE);
			}
			
			appPopupImage.setVisibility( View.INVISIBLE);
			appPopupLabel.setVisibility( View.INVISIBLE);
			appPopupProgress.setVisibility( View.VISIBLE);
			appPopup.setBackgroundResource( R.drawable.car_popup_thinking);			
		}
	}	
	
		
	/**
	 * Hides the currently visible popup.
	 */
	public void hide(boolean animated) {
		// Calling hide while nothing is shown does nothing. The check also keeps appPopup from
		// being used before it exists.
		if( shown) {
			if( animated) {
				AnimationSet set = new AnimationSet( true);
				AlphaAnimation aa = new AlphaAnimation( 1.0f, 0.0f);
				set.addAnimation(aa);
				ScaleAnimation sa = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
				set.addAnimation(sa);
				set.setDuration(200);
				// A ViewGroup still draws a child that has an animation attached, so the 200 ms
				// shrink-and-fade plays even though the popup is already INVISIBLE, and it stays
				// hidden afterwards.
				appPopup.setVisibility( View.INVISIBLE);
				appPopup.startAnimation( set);

			} else {
				appPopup.setVisibility( View.INVISIBLE);
				invalidate();
			}
			if( popupAppearAnimation != null) {
				carAnim.stopAnimation( popupAppearAnimation);
				popupAppearAnimation = null;
			}
			shown = false;
		}
	}
	
	/**
	 * Forwards the microphone level in dB to the image only while the prompt popup is shown;
	 * before that, appPopupImage may still be null.
	 */
	public void onRMSChanged(float rmsdB) {
		if (shown) {
			appPopupImage.setRMSLevel(rmsdB);
		}		
	}
}
