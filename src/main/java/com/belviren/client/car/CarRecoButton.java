/*
 * Bottom button bar for speech recognition, with a start layout holding the speak buttons and a
 * during-recognition layout holding the done button. showReady, showListeningStarting,
 * showListeningStarted and showThinking switch between these layouts and enable or disable the
 * done button, and each of them hides any hint. Clicks go to the CarRecoButtonListener passed to
 * init. Hints run through HintAnimSequence, a Runnable posted to the main thread twice: once after
 * a delay to place and show the hint, and once ten seconds later to hide it. hintContainer's
 * visibility is the shared state that ties these together.
 */
package com.belviren.client.car;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.ui.UIUtils;
import com.belviren.client.util.ActivityUtil;

public class CarRecoButton extends FrameLayout implements View.OnClickListener {
	/**
	 * Set in onFinishInflate from whether the inflated layout contains button_container_landscape.
	 * It decides whether the hint is offset vertically or horizontally next to the speak button.
	 */
	private boolean isLandscape = false;
	
	/**
	 * Each callback matches one button; both speak buttons map to onReadyButtonClicked.
	 */
	public interface CarRecoButtonListener {
		void onReadyButtonClicked();
		void onDoneListeningButtonClicked();
		void onGoBackButtonClicked();
		void onCancelButtonClicked();
	}
	
	private ImageButton goBackButton;
	private ImageButton cancelButton;
	private Button doneListenButton;
	private ImageButton startRecoButton;
	private Button startRecoWithLabelButton;
	private CarRecoButtonListener listener;
	
	
	private CarActivityDelegate delegate;
	
	private LinearLayout startRecoLayout;
	private LinearLayout duringRecoLayout;
	
	/**
	 * Its visibility is the hint state: GONE means no hint, INVISIBLE means a sequence is waiting
	 * to show one, and VISIBLE means a hint is on screen.
	 */
	private LinearLayout hintContainer;
	private LinearLayout popupHint;
	
	//Only one hint sequence runs at a time; keep a reference so the previous one can be cancelled
	private HintAnimSequence curSequence;
	
	public CarRecoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected void onFinishInflate() {
		super.onFinishInflate();
		isLandscape = ( findViewById( R.id.button_container_landscape) != null);
		
		goBackButton = ( ImageButton) findViewById( R.id.go_back);
		startRecoButton = ( ImageButton) findViewById( R.id.reco_btn_speak);
		startRecoWithLabelButton = ( Button) findViewById( R.id.reco_btn_speak_with_label);
		cancelButton = ( ImageButton) findViewById( R.id.cancel_btn);
		doneListenButton = ( Button) findViewById( R.id.done_btn);
		startRecoLayout = ( LinearLayout) findViewById( R.id.start_reco_layout);
		duringRecoLayout = ( LinearLayout) findViewById( R.id.during_reco_layout);
		hintContainer = ( LinearLayout) findViewById( R.id.hint_container);
		// Starts GONE so that the first showHint call is accepted.
		hintContainer.setVisibility(View.GONE);
		popupHint = ( LinearLayout) findViewById( R.id.popup_hint);
		
		goBackButton.setOnClickListener( this);
		startRecoButton.setOnClickListener( this);
		startRecoWithLabelButton.setOnClickListener( this);
		cancelButton.setOnClickListener( this);
		doneListenButton.setOnClickListener( this);
	}
	
	public void setListenButtonEnabled(boolean enabled) {
		startRecoButton.setEnabled(enabled);
		// The background follows the enabled state: the tap-to-speak background when enabled, the
		// inactive background otherwise.
		int backgroundResId = (enabled) ? R.drawable.car_tap_speak_back : R.drawable.car_inactive_back;
		startRecoButton.setBackgroundDrawable(getContext().getResources().getDrawable(backgroundResId));		
	}
	
	public void init( CarActivityDelegate delegate, CarRecoButtonListener listener) {
		this.delegate = delegate;
		this.listener = listener;
	}

	/**
	 * A new hint starts only when hintContainer is GONE. While one is pending (INVISIBLE) or on
	 * screen (VISIBLE) the call is dropped. displayDelay is in milliseconds and goes straight to
	 * the main-thread scheduler.
	 */
	public void showHint(String hintText, int displayDelay) {
		//Don't display a new hint if another one is on display
		if (hintContainer.getVisibility() == View.GONE) {
			if (curSequence != null) {
				// An earlier sequence may still have its 10-second hide step queued. Flagging it
				// cancelled stops that step from hiding the new hint early.
				curSequence.cancelled = true;
			}
			curSequence = new HintAnimSequence(hintText);
			curSequence.start(displayDelay);
		}
	}
	
	public void showReady(boolean animated, boolean isTryAgain, boolean showLabel, String label) {
		// Every state change dismisses any hint. This also returns hintContainer to GONE, so the
		// next showHint call can start.
		hintContainer.setVisibility(View.GONE);
		
		// Both branches set the same visibilities. The animated branch also crossfades the two
		// layouts over 200 ms.
		if( animated) {
			AlphaAnimation activeAnim = new AlphaAnimation(0.0f, 1.0f) ;
			activeAnim.setDuration(200);

			AlphaAnimation inactiveAnim = new AlphaAnimation(1.0f, 0.0f) ;
			inactiveAnim.setDuration(200);
			
			goBackButton.setVisibility( isTryAgain ? View.VISIBLE : View.GONE);
			startRecoButton.setVisibility( showLabel ?  View.GONE :  View.VISIBLE);
			startRecoWithLabelButton.setVisibility( showLabel ?  View.VISIBLE :  View.GONE);
			// The label text is set even when the labelled button stays GONE, so it is ready the
			// next time showLabel is true.
			startRecoWithLabelButton.setText( label);
			duringRecoLayout.setVisibility( View.INVISIBLE);
			startRecoLayout.setVisibility( View.VISIBLE);
			startRecoLayout.startAnimation( activeAnim);
			duringRecoLayout.startAnimation( inactiveAnim);
		} else {
			goBackButton.setVisibility( isTryAgain ? View.VISIBLE : View.GONE);
			startRecoButton.setVisibility( showLabel ?  View.GONE :  View.VISIBLE);
			startRecoWithLabelButton.setVisibility( showLabel ?  View.VISIBLE :  View.GONE);
			startRecoWithLabelButton.setText( label);
			duringRecoLayout.setVisibility( View.INVISIBLE);
			startRecoLayout.setVisibility( View.VISIBLE);
		}
	}

	/**
	 * The done button appears disabled with grey text; it becomes usable only when
	 * showListeningStarted runs.
	 */
	public void showListeningStarting(boolean animated) {
		hintContainer.setVisibility(View.GONE);

		if( animated) {
			AlphaAnimation activeAnim = new AlphaAnimation(0.0f, 1.0f) ;
			activeAnim.setDuration(200);

			AlphaAnimation inactiveAnim = new AlphaAnimation(1.0f, 0.0f) ;
			inactiveAnim.setDuration(200);

			// The fade-out is started before the layout becomes INVISIBLE, and the parent keeps
			// drawing it until the 200 ms animation ends.
			startRecoLayout.startAnimation( inactiveAnim);
			startRecoLayout.setVisibility( View.INVISIBLE);
			doneListenButton.setVisibility( View.VISIBLE);
			doneListenButton.setEnabled(false);			
			doneListenButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.car_inactive_back));
			duringRecoLayout.setVisibility( View.VISIBLE);
			duringRecoLayout.startAnimation( activeAnim);
			doneListenButton.setTextColor( Color.DKGRAY);
		} else {
			startRecoLayout.setVisibility( View.INVISIBLE);
			duringRecoLayout.setVisibility( View.VISIBLE);
			doneListenButton.setVisibility( View.VISIBLE);
			doneListenButton.setEnabled(false);
			doneListenButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.car_inactive_back));
			doneListenButton.setTextColor( Color.DKGRAY);	
		}
	}


	/**
	 * Turns the done button on so the user can end listening. It assumes showListeningStarting has
	 * already shown the during-recognition layout.
	 */
	public void showListeningStarted() {
		hintContainer.setVisibility(View.GONE);
		doneListenButton.setVisibility( View.VISIBLE);
		doneListenButton.setEnabled(true);
		doneListenButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.car_dark_gray_btn));
		doneListenButton.setTextColor( Color.WHITE);
	}

	
	public void showThinking(boolean animated) {
		hintContainer.setVisibility(View.GONE);
		doneListenButton.setVisibility( View.VISIBLE);
		// Returns the done button to the disabled grey look used while listening was starting, so
		// it cannot be pressed during processing.
		doneListenButton.setEnabled(false);
		doneListenButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.car_inactive_back));
		doneListenButton.setTextColor( Color.DKGRAY);
	}

	/**
	 * Any hint is hidden first, then the matching callback runs. init must have been called before
	 * the first click, since listener is used without a null check.
	 */
	public void onClick(View v) {
		hintContainer.setVisibility(View.GONE);
		
		if( v == cancelButton) {
			listener.onCancelButtonClicked();
		} else if ( v == startRecoButton || v == startRecoWithLabelButton) {
			listener.onReadyButtonClicked();
		} else if( v == goBackButton){
			listener.onGoBackButtonClicked();
		} else if( v == doneListenButton) {
			listener.onDoneListeningButtonClicked();
		}
		
	}
	
	/**
	 * Runs twice on the main thread: step 0 places and shows the hint, then reposts itself; step 1
	 * hides it. The volatile cancelled flag is checked on every run, so a newer sequence can
	 * silence this one.
	 */
	private class HintAnimSequence implements Runnable {
		private final String hintText;
		private volatile boolean cancelled = false;
		private volatile int step = 0;
		
		private HintAnimSequence(String hint) {
			this.hintText = hint;
		}
		

		public void run() {
			if (!cancelled) {
				if (step == 0) {
					// Shows the hint only if the container is still INVISIBLE from start. If a
					// state change set it to GONE during the delay, nothing is shown and no hide
					// step is posted.
					if (hintContainer.getVisibility() == View.INVISIBLE) {
						TextView hint = (TextView) hintContainer.findViewById(R.id.hint);
						hint.setText(hintText);
						// Copies popupHint's current layout params so only the margins change.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(popupHint.getLayoutParams());
						
						
						
						// Without the go back button, the margins are 4, 4, 4 and 2 dp. With it,
						// landscape pushes the hint below the top of whichever speak button is
						// visible. For example, if that button's top is 120 px and 4 dp converts
						// to 6 px, the top margin is 126 px.
						if (isLandscape) {
							int top, left, right, bottom;
							top = left = right = bottom = 0;
							if (goBackButton.getVisibility() != View.VISIBLE) {
                                top = UIUtils.convertDipsToPixels(getResources(), 4);
                                left = UIUtils.convertDipsToPixels(getResources(), 4);
                                right = UIUtils.convertDipsToPixels(getResources(), 4);
                                bottom = UIUtils.convertDipsToPixels(getResources(), 2);
								params.setMargins(left, top, right, bottom);
							} else {
								top = UIUtils.convertDipsToPixels(getResources(), 4);
								left = UIUtils.convertDipsToPixels(getResources(), 4);
								right = UIUtils.convertDipsToPixels(getResources(), 4);
								bottom = UIUtils.convertDipsToPixels(getResources(), 2);
								// Reset so that, if neither speak button is visible, the top
								// margin is only the 4 dp offset.
								top = 0;
								if (startRecoButton.getVisibility() == View.VISIBLE) {
									top = startRecoButton.getTop();
								} else if(startRecoWithLabelButton.getVisibility() == View.VISIBLE) {
									top = startRecoWithLabelButton.getTop();
								}
								params.setMargins(left, top+UIUtils.convertDipsToPixels(getResources(), 4), right, bottom);
							}							
						} else {
							int top, left, right, bottom;
							if (goBackButton.getVisibility() != View.VISIBLE) {
                                top = UIUtils.convertDipsToPixels(getResources(), 4);
                                left = UIUtils.convertDipsToPixels(getResources(), 4);
                                right = UIUtils.convertDipsToPixels(getResources(), 4);
                                bottom = UIUtils.convertDipsToPixels(getResources(), 2);
								params.setMargins(left, top, right, bottom);
							} else {
								top = UIUtils.convertDipsToPixels(getResources(), 4);
								left = UIUtils.convertDipsToPixels(getResources(), 4);
								right = UIUtils.convertDipsToPixels(getResources(), 4);
								bottom = UIUtils.convertDipsToPixels(getResources(), 2);
								// Portrait mirrors the landscape case along the horizontal axis.
								// left is reset to 0, then set to the visible speak button's left
								// edge, and 4 dp is added to it.
								left = 0;
								if (startRecoButton.getVisibility() == View.VISIBLE) {
									left = startRecoButton.getLeft();
								} else if(startRecoWithLabelButton.getVisibility() == View.VISIBLE) {
									left = startRecoWithLabelButton.getLeft();
								}								
								params.setMargins(left+UIUtils.convertDipsToPixels(getResources(), 4), top, right, bottom);	
							}
						}
						
						popupHint.setLayoutParams(params);						
						hintContainer.setVisibility(View.VISIBLE);
						//Hide the hint again after 10 seconds
						ActivityUtil.scheduleOnMainThread(this, 10000);						
					}
					// Advanced even when the hint was not shown, so a stray later run would only
					// hide the container.
					step = 1;
				} else if (step == 1) {
					hintContainer.setVisibility(View.GONE); 
				}
			}
		}

		
		public void start(int displayDelay) {
			// Marking the container INVISIBLE makes showHint reject other hints while this one
			// waits, and lets step 0 confirm that no state change happened in between.
			hintContainer.setVisibility(View.INVISIBLE);
			ActivityUtil.scheduleOnMainThread(this, displayDelay);
		}
	}

}
