/*
 * Displays the contact about to be dialed and speaks a calling confirmation when the item is
 * attached to its delegate. After a delay scheduled on the main thread, it asks the listener to
 * dial. The target comes from one of two initialize overloads: a ContactData record, or separate
 * name, type and address values. doDial uses the record when one was given. If the item is no
 * longer shown when the delay ends, it is removed from the task instead of being dialed; hiding it
 * also removes it at once.
 */
package com.belviren.client.car.voicedial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.audio.AudioPlaybackListenerBase;
import com.belviren.client.audio.AudioRequest;
import com.belviren.client.audio.IAudioPlaybackService;
import com.belviren.client.audio.MultiPartAudioRequest;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarScrollableItem;
import com.belviren.client.contacts.ContactData;
import com.belviren.client.recognizer.SRStatisticsCollection;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.util.ContactUtil;

public class CallingView extends CarScrollableItem {
	
	private VDCallingActionListener listener;
	private ContactData dataToCall;
	private String name;
	/**
	 * Type code handed to ContactUtil.getTypeString. In onDelegateAttached, -1 leaves the spoken
	 * contact part empty.
	 */
	private int type;
	private String address;
	private TextView nameView, typeView, numberView;
	
	public CallingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		nameView = (TextView)findViewById(R.id.name);
		typeView = (TextView)findViewById(R.id.type);
		numberView = (TextView)findViewById(R.id.number);
	}
	
	@Override
	public boolean isRecognitionSupported() {
		return false;
	}
	
	/**
	 * Copies name, type and address out of the record so the views use the same fields as the
	 * other overload. It keeps dataToCall so that doDial sends the whole record.
	 */
	public void initialize(VDCallingActionListener listener, ContactData dataToCall) {
		this.listener = listener;
		this.dataToCall = dataToCall;
		this.name = this.dataToCall.contact.primaryDisplayName;
		this.type = this.dataToCall.type;
		this.address = this.dataToCall.address;
		
		initViews(name, type, address);
	}
	
	/**
	 * Leaves dataToCall null, so doDial uses the name-and-number callback, and dials only when
	 * address is non-null.
	 */
	public void initialize(VDCallingActionListener listener, String name, int type, String address) {
		this.listener = listener;
		this.name = name;
		this.type = type;
		this.address = address;

		initViews(name, type, address);
	}

	private void initViews(String name, int type, String address) {
		nameView.setText(name);
		String typeString = ContactUtil.getTypeString(getContext(), type);
		// When no type string is produced, the type line is set to GONE so it takes no layout
		// space.
		if (typeString != null) {
			typeView.setVisibility(View.VISIBLE);
			typeView.setText(typeString);
		} else {
			typeView.setVisibility(View.GONE);
		}
		numberView.setText(address);
	}
	
	@Override
	public void onDelegateAttached() {
		super.onDelegateAttached();
		overloadingBottomContainer = true;
		// overloadingBottomContainer is set first, then a blank View replaces the bottom
		// container's usual content while this item is active.
		delegate.overloadBottomContainerWithView(new View(getContext()));
		
		// Stays empty when there is no record and either name is null or type is -1; then only the
		// notification part has words. With name "Ann" and a mobile type, it becomes "Ann,
		// Mobile".
		String contactName = "";
		if (dataToCall != null) {
			String name = dataToCall.contact.primaryDisplayName;
			String type = ContactUtil.getTypeString(getContext(), dataToCall.type);
			contactName = name + ", " + type;
		} else if (this.name != null && this.type != -1) {
			String name = this.name;
			String type = ContactUtil.getTypeString(getContext(), this.type);
			contactName = name + ", " + type;
		}
		
		MultiPartAudioRequest req = MultiPartAudioRequest.getMultipartRequest(
				TTSRequest.getNotification(R.string.car_tts_VD_CALLING_CONFIRM_DEMAND, getContext()),
				TTSRequest.getContact(contactName, getContext()));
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
			
			// The delay depends on the speech outcome: 1500 after the prompt finished playing,
			// 2500 when it was cancelled or ignored.
			private void makeCall(boolean immediate) {
				ActivityUtil.scheduleOnMainThread(new Runnable() {
					
					@Override
					public void run() {
						doDial();
					}
				}, immediate?2500:1500);
			}
		});
	}
	
	private void doDial() {
		// Visibility is checked again because the item may have gone away during the delay. In
		// that case it is removed from the task, if a delegate is still set, rather than dialed.
		if (isShown()) {
			if (dataToCall != null) {
				listener.onDialContact(CallingView.this, dataToCall);
			} else if (address != null) {
				listener.onDialContact(this, name, address);
			}
		} else if (delegate != null) {
			delegate.removeItemFromTask(this);
		}
	}
	
	@Override
	public void onRemoved() {
		super.onRemoved();
	}
	
	@Override
	public void onHidden() {
		// Removing on hide means a calling item does not stay in the task once hidden; a pending
		// doDial then finds it not shown.
		delegate.removeItemFromTask(this);
		super.onHidden();
	}
	
	/**
	 * Builds an AcceptedText fragment with pt "dial:def" and the name inside a contact Tag, then
	 * sends it through RecognitionManager. For example, "Ann" gives <AcceptedText
	 * pt="dial:def"><Tag u="contact">Ann</Tag></AcceptedText>.
	 */
	private void sendAcceptedText(String acceptedName){
		String acceptedType ="dial:def";
		SRStatisticsCollection col = new SRStatisticsCollection();
		StringBuffer sbAcceptedText = new StringBuffer();
		sbAcceptedText.append("<AcceptedText pt=\"");
		sbAcceptedText.append(acceptedType);
		sbAcceptedText.append("\">");
		sbAcceptedText.append("<Tag u=\"");
		sbAcceptedText.append("contact");
		sbAcceptedText.append("\">");
		sbAcceptedText.append(acceptedName);
		sbAcceptedText.append("</Tag>");
		sbAcceptedText.append("</AcceptedText>");

		col.setAcceptedText(sbAcceptedText.toString());
		
		RecognitionManager.getInstance().sendStatsToServer(col);
		
	}
	
	/**
	 * The two callbacks mirror the two initialize forms: the record form when a ContactData was
	 * given, the name-and-number form otherwise.
	 */
	public interface VDCallingActionListener {
		void onDialContact(CallingView item, ContactData data);
		void onDialContact(CallingView item, String name, String number);
	}
}
