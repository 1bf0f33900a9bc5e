/*
 * Shows recent inbox messages in a car screen, together with a toggle that starts or stops the
 * SafeReader service. When the delegate attaches, the screen registers two broadcast receivers and
 * then asks SafeReaderProxy for the current status. One receiver listens for incoming SMS and
 * refreshes the list a second later. The other listens for SafeReader state notifications and
 * moves the toggle to match. onRemoved unregisters both receivers. The inner adapter loads the
 * messages and builds one row per message: tapping the row speaks it, and its reply button passes
 * the name and address to the listener set by initialize.
 */
package com.belviren.client.car.safereader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarEasterEggManager;
import com.belviren.client.car.CarScrollableItem;
import com.belviren.client.car.Hints;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.car.util.SMSReceiver;
import com.belviren.client.car.util.TextMessageAdapter;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.safereader.SafeReaderProxy;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.util.SMSUtil;

import java.util.Vector;

public class SafeReaderMainScreen extends CarScrollableItem implements View.OnClickListener, SMSReceiver.SMSReceiverListener{


	/**
	 * Implemented by SafeReaderController, which turns a reply into an SMS flow.
	 */
	public interface SafeReaderMainScreenListener {
		public void onReply(String name, String address);
	}

	/**
	 * Must be set through initialize before any row's reply button is pressed, because the row
	 * handler calls it directly.
	 */
	private SafeReaderMainScreenListener listener = null;

	private ListView listView;
	private RecentsAdaptor adapter;

	private SMSReceiver smsReceiver;

	private ToggleButton btnSafeReaderEnabled;

	/**
	 * Non-null only while registered; registerSafeReaderReceiver uses this to avoid registering
	 * twice.
	 */
	private BroadcastReceiver safeReaderListener = null;

	public SafeReaderMainScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean displayLabel() {
		return true;
	}

	@Override
	public boolean removeOnTaskStart() {
		return false;
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		listView = (ListView) findViewById(R.id.list_view);
		btnSafeReaderEnabled = (ToggleButton) findViewById(R.id.btn_safereader_enabled);
		// The screen handles its own toggle clicks; onClick matches the view by identity.
		btnSafeReaderEnabled.setOnClickListener(this);

		adapter = new RecentsAdaptor();
		listView.setAdapter(adapter);
		// The actual list contents are loaded later by populateAsync, in onShown and after each
		// incoming SMS.
		adapter.notifyDataSetChanged();

	}
	
	private void registerSMSReceiver() {
		// Registers at most once, and only when a delegate is present, because the activity that
		// owns the registration comes from the delegate.
		if(smsReceiver == null && delegate != null) {
			synchronized(delegate){
				smsReceiver = new SMSReceiver(this);
				IntentFilter in = new IntentFilter();
				// The system broadcast action sent when an SMS arrives.
				in.addAction("android.provider.Telephony.SMS_RECEIVED");
				delegate.getActivity().registerReceiver(smsReceiver, in);
			}
		}
	}

	private void unregisterSMSReceiver() {
		if(smsReceiver != null && delegate != null) {
			synchronized(delegate){
				delegate.getActivity().unregisterReceiver(smsReceiver);
				// Cleared so that a later attach can register a new receiver.
				smsReceiver = null;
			}
		}
	}

	private void registerSafeReaderReceiver() {
		if (safeReaderListener == null) {
			// Keeps the toggle in sync with the SafeReader service state
			safeReaderListener = new BroadcastReceiver() {

				@Override
				public void onReceive(final Context context, final Intent intent) {
					String action = intent.getAction();
					// OFF unchecks the toggle, ON checks it, and STATUS sets it from the boolean
					// extra, which defaults to unchecked when the extra is absent.
					if (action.equals("com.belviren.client.safereader.NOTIFY_SAFEREADER_OFF")) {
						btnSafeReaderEnabled.setChecked(false);
					} else if (action.equals("com.belviren.client.safereader.NOTIFY_SAFEREADER_ON")) {
						btnSafeReaderEnabled.setChecked(true);
					} else if (action.equals("com.belviren.client.safereader.NOTIFY_SAFEREADER_STATUS")) {
						boolean isSafeReaderOn = intent.getBooleanExtra("com.belviren.client.safereader.EXTRA_SAFEREADER_ON", false);
						btnSafeReaderEnabled.setChecked(isSafeReaderOn);
					}
				}
			};

			IntentFilter f = new IntentFilter();
			f.addAction("com.belviren.client.safereader.NOTIFY_SAFEREADER_OFF");
			f.addAction("com.belviren.client.safereader.NOTIFY_SAFEREADER_ON");
			f.addAction("com.belviren.client.safereader.NOTIFY_SAFEREADER_STATUS");

			synchronized(safeReaderListener){
				getCarActivityDelegate().getActivity().registerReceiver(safeReaderListener, new IntentFilter(f));
			}
		}
	}

	private void unregisterSafeReaderReceiver() {
		if (safeReaderListener != null) {
			synchronized(safeReaderListener){
				delegate.getActivity().unregisterReceiver(safeReaderListener);
			}
			// Reset so that the next onDelegateAttached registers again.
			safeReaderListener = null;
		}
	}

	@Override
	public int getHintDelay() {
		return 7500;
	}

	@Override
	public void onShown() {
		super.onShown();
		// The message list is reloaded every time the screen is shown, not only once at inflation.
		adapter.populateAsync();
	}

	@Override
	public void onRemoved() {
		// Pairs with the registrations in onDelegateAttached, so both receivers are released when
		// the screen leaves.
		unregisterSMSReceiver();
		unregisterSafeReaderReceiver();
		super.onRemoved();
	}

	public void initialize(SafeReaderMainScreenListener l) {
		listener = l;
	}

	@Override
	public void onDelegateAttached() {
		super.onDelegateAttached();
		registerSafeReaderReceiver();
		registerSMSReceiver();
		// The receivers are registered before the status request, so a status notification sent in
		// response can reach the toggle.
		SafeReaderProxy.requestStatus();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v == btnSafeReaderEnabled) {
			// By the time the click arrives, isChecked already holds the new state, so checked
			// means the user asked to start SafeReader.
			if (btnSafeReaderEnabled.isChecked()) {
				SafeReaderProxy.start(true,true);
			} else {
				SafeReaderProxy.stop(true,true);
			}
		}

	}

	@Override
	public SRContext getSRContext() {
		return new AndroidSRContext("vp_car_main_safereader");
	}

	@Override
	public boolean lockScreenOnStartListen() {
		return true;
	}

	@Override
	public boolean supportsHints() {
		return true;
	}

	@Override
	public String getRandomHint() {
		return Hints.getRandomHintForType(3);
	}

	@Override
	public TTSRequest getSpokenPrompt() {
		return null;
	}

	@Override
	public String getShownPrompt() {
		Resources res = getResources();
		return res.getString(R.string.car_safereader_shownprompt);
	}

	@Override
	public void onSMSRecieved() {
		// The refresh runs on the main thread one second after the SMS broadcast, not inside the
		// receiver callback itself.
		ActivityUtil.scheduleOnMainThread(new Runnable() {

			@Override
			public void run() {
				adapter.populateAsync();
			}
		}, 1000);
	}

	private class RecentsAdaptor extends TextMessageAdapter {
		private RecentsAdaptor() {
			// Passes the "no messages" resource string to the base adapter.
			super(getContext(), getContext().getResources().getString(R.string.car_safereader_no_messages));
		}

		@Override
		protected Vector<SMSUtil.TextMessage> fetchMessages() {
			return SMSUtil.getRecentMessagesFromInbox(getContext(), false);
		}

		@Override
		public View getRowView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView.
			View v = View.inflate(getContext(), R.layout.car_item_safereader_main_item, null);
			final SMSUtil.TextMessage message = getMessage(position);
			TextView name = (TextView) v.findViewById(R.id.text_name);
			TextView body = (TextView) v.findViewById(R.id.text_body);
			
			body.setText(message.body);
			// Only row 0 is checked. If its body starts with the easter-egg trigger resource,
			// CarEasterEggManager runs, and this happens each time that row is rebuilt.
			if (position == 0){
				if(body != null && body.getText() != null && body.getText().toString() != null && body.getText().toString().length() >0){
					String text = body.getText().toString();
					//first message in inbox
					String easterEggTrigger = BelvirenApplication.getInstance().getResources().getString(R.string.car_safereader_easter_egg_trigger);
					if (text.startsWith(easterEggTrigger)){
						CarEasterEggManager.doEasterEgg(getContext());
					}
				}
			}
			
			ImageButton reply = (ImageButton) v.findViewById(R.id.reply_btn);

			name.setText(message.name);
			// The final message captured here ties each click handler to the message of its own
			// row.
			v.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Tapping anywhere on the row reads the message aloud through CarTTSManager on
					// this screen's delegate.
					CarTTSManager.speakMessage(message, getCarActivityDelegate());					
				}
			});

			reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onReply(message.name, message.address);
				}
			});
			return v;
		}

	};

}
