/*
 * Shows one contact's name, phone type and number with a countdown view, and speaks a calling
 * prompt the first time the item is shown. Once that speech plays, is cancelled or is ignored, the
 * countdown starts. A cancel button placed in the delegate's bottom container sets a shared
 * cancelled flag and stops the countdown. The speech callback checks that flag, so a countdown
 * cancelled before the speech ends is not started. The countdown view's click listener reports the
 * contact through onAutoDialed. Hiding or removing the item cancels the countdown. initialize must
 * run before onShown, because onShown reads item.
 */
package com.belviren.client.car.voicedial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.audio.AudioPlaybackListenerBase;
import com.belviren.client.audio.AudioRequest;
import com.belviren.client.audio.IAudioPlaybackService;
import com.belviren.client.audio.MultiPartAudioRequest;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarScrollableItem;
import com.belviren.client.contacts.AutoDialCountDownView;
import com.belviren.client.contacts.ContactData;
import com.belviren.client.util.ContactUtil;

public class AutoDialContact extends CarScrollableItem {
	
	/**
	 * Countdown length handed to AutoDialCountDownView.setDuration in initialize.
	 */
	private static final int DURATION = 5000;
	
	private ContactData item;
	private TextView nameView, typeView, numberView;
	private AutoDialCountDownView autoDialView;
	private Button cancelButton;
	/**
	 * Set only by the cancel button and never reset; once it is true, the speech callbacks skip
	 * starting the countdown.
	 */
	private boolean cancelled = false;
	
	public AutoDialContact(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean supportsAutoListen() {
		return false;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		nameView = (TextView)findViewById(R.id.name);
		typeView = (TextView)findViewById(R.id.type);
		numberView = (TextView)findViewById(R.id.number);
		autoDialView = (AutoDialCountDownView)findViewById(R.id.count_down_view);
	}
	
	/**
	 * Needs the views found in onFinishInflate. It fills the three text views and sets the
	 * countdown length, but the countdown itself starts later, from the speech callback in
	 * onShown. The listener is reached only through the countdown view's click listener.
	 */
	public void initialize(final ContactData item, final AutoDialContactActionListener listener, String text) {
		this.item = item;
		
		nameView.setText(item.contact.primaryDisplayName);
		typeView.setText(ContactUtil.getTypeString(getContext(), item.type));
		numberView.setText(item.address);
		
		autoDialView.setDuration(DURATION);
		autoDialView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onAutoDialed(AutoDialContact.this, item);
			}
		});
	}
	
	@Override
	public boolean isRecognitionSupported() {
		return false;
	}
	
	@Override
	public void onDelegateAttached() {
		super.onDelegateAttached();
		
		// The inflated layout's root is cast to Button, so that layout's root must be a Button. It
		// replaces the bottom container's normal content until cancel hands the container null.
		cancelButton = (Button)View.inflate(getContext(), R.layout.car_item_vd_autodial_bottom, null);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The flag is set before the countdown is cancelled, so a speech callback that
				// arrives later does not restart it. Clearing overloadingBottomContainer and
				// passing null gives the bottom container back.
				cancelled = true;
				autoDialView.cancel();
				overloadingBottomContainer = false;
				delegate.overloadBottomContainerWithView(null);
				cancelButton = null;
			}
		});
		overloadingBottomContainer = true;
		delegate.overloadBottomContainerWithView(cancelButton);
	}
	
	@Override
	public void onShown() {
		// Read before super.onShown, which may change the flag, so the prompt is spoken only on
		// the first showing.
		boolean firstTime = shownForTheFirstTime;
		super.onShown();
		if (firstTime) {
			String type = ContactUtil.getTypeString(getContext(), item.type);
			// Builds a two-part prompt: a fixed confirmation notification, then the name and the
			// localized type joined by a space. For example, "Ann" with a Mobile type is spoken as
			// "Ann Mobile".
			MultiPartAudioRequest req = MultiPartAudioRequest.getMultipartRequest(
					TTSRequest.getNotification(R.string.car_tts_VD_CALLING_CONFIRM_DEMAND, getContext()),
					TTSRequest.getContact(item.contact.primaryDisplayName + " " + type, getContext()));
			delegate.speak(req, new AudioPlaybackListenerBase() {
				@Override
				public void onRequestDidPlay(AudioRequest request) {
					makeCall(false);
				}
				
				@Override
				public void onRequestCancelled(AudioRequest request,
						IAudioPlaybackService.AudioPlaybackListener.ReasonCanceled reason) {
					makeCall(true);
				}
				
				@Override
				public void onRequestIgnored(
						AudioRequest request, IAudioPlaybackService.AudioPlaybackListener.ReasonIgnored reason) {
					makeCall(true);
				}
				
				// Every speech outcome (played, cancelled or ignored) ends here, so the countdown
				// starts unless the cancel button was pressed first.
				private void makeCall(boolean immediate) {
					if (!cancelled) {
						autoDialView.start();
					}
				}
			});
		}
	}
	
	/**
	 * Shared by onHidden and onRemoved, so a running countdown stops when the item goes off screen
	 * or is removed.
	 */
	private void onGoingAway() {
		autoDialView.cancel();
	}
	
	@Override
	public void onHidden() {
		onGoingAway();
		super.onHidden();
	}
	
	@Override
	public void onRemoved() {
		onGoingAway();
		super.onRemoved();
	}
	
	/**
	 * Called from the countdown view's click listener with this item and its contact data.
	 */
	public interface AutoDialContactActionListener {
		void onAutoDialed(AutoDialContact item, ContactData data);
	}
}
