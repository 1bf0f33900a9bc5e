/*
 * Places a phone call for a number passed in intent extras and finishes itself once the user comes
 * back after the call went off-hook. The dialNumber helpers build the intent, and onCreate and
 * onNewIntent both hand it to dial. dial registers a call-state listener before it starts
 * ACTION_CALL, so the off-hook change is not missed. That listener sets hasStarted and unregisters
 * itself. The next onResume then runs onCallEnded, which finishes the activity. When both a
 * display name and a parse type are given, dial also reports an AcceptedText record through
 * RecognitionManager.
 */
package com.belviren.client.superdialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.recognizer.SRStatisticsCollection;
import com.belviren.client.util.StringUtils;

/**
 * This activity will dial a phone number
 * 
 *
 */
public class DialActivity extends Activity {

	public static final String EXTRA_NUMBER = "com.belviren.client.superdialer.EXTRA_NUMBER";
	public static final String EXTRA_DISPLAY_NAME = "com.belviren.client.superdialer.EXTRA_DISPLAY_NAME";
	public static final String EXTRA_PARSE_TYPE = "com.belviren.client.superdialer.EXTRA_PARSE_TYPE";
	
	/**
	 * 30000 ms, or 30 seconds; onCallEnded compares the time since dial was called against it.
	 */
	public static final long MIN_CALL_TIME_MS = 30000;
	
	public static void dialNumber(Activity activity, String number, String displayName, String parseType) {
		Intent i = new Intent(activity, DialActivity.class);
		i.putExtra(EXTRA_NUMBER, number);
		i.putExtra(EXTRA_DISPLAY_NAME, displayName);
		i.putExtra(EXTRA_PARSE_TYPE, parseType);
		activity.startActivity(i);
	}

	public static void dialNumber(Activity activity, String number) {
		Intent i = new Intent(activity, DialActivity.class);
		i.putExtra(EXTRA_NUMBER, number);
		activity.startActivity(i);
	}

	private long callStartTime;
	private TelephonyManager tm;

	private PhoneStateListener phoneStateListener = null;
	
	/**
	 * Set only by the listener on off-hook and reset on each dial; it separates the resume after a
	 * call from the resume that follows onCreate.
	 */
	boolean hasStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		
		handleIntent(getIntent());
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, while hasStarted is still false, so the
		// activity stays open until a call has actually started.
		if(hasStarted)
			onCallEnded();
	}

	@Override
	public void onDestroy() {
		// Unregisters the listener in case the call never went off-hook.
		detatchPhoneListener();
		super.onDestroy();
	}

	public void handleIntent(Intent intent) {
		String number = intent.getStringExtra(EXTRA_NUMBER);
		String displayName = intent.getStringExtra(EXTRA_DISPLAY_NAME);
		String parseType = intent.getStringExtra(EXTRA_PARSE_TYPE);
		dial(number, displayName, parseType);
	}

    public void dial(final String number, final String displayName, final String parseType) {
		callStartTime = System.currentTimeMillis();
		// The reset keeps a resume left over from an earlier call from finishing this one.
		hasStarted = false;

		Intent intent = new Intent(Intent.ACTION_CALL);

		// Separators are removed so the tel: URI holds only the dialable characters.
		String uri = "tel:" + PhoneNumberUtils.stripSeparators(number);
		intent.setData(Uri.parse(uri));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// attach listener, then start the call
		attachPhoneListener();
		startActivity(intent);

		
		this.runOnUiThread(new Runnable() { @Override public void run() {
			// The stats report is skipped unless both the name and the type are non-blank, which
			// is always the case for the one-argument dialNumber.
			if(!StringUtils.isNullOrWhiteSpace(displayName) && !StringUtils.isNullOrWhiteSpace(parseType)) {
				sendAcceptedText(displayName, parseType);
			}
		}});

	}
	
	private void attachPhoneListener(){
		// Unregistering first keeps a repeated dial from leaving two listeners attached.
		detatchPhoneListener();
		
		phoneStateListener = new PhoneStateListenerImpl();
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	private void detatchPhoneListener(){
		if(phoneStateListener != null){
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener = null;
		}
	}

	/**
	 * Send back an Accepted Text
	 * 
	 * @param acceptedName String contact
	 * @param acceptedType String contacttype
	 */
	private void sendAcceptedText(String acceptedName, String acceptedType) {
		SRStatisticsCollection stats = new SRStatisticsCollection();
		StringBuffer buffer = new StringBuffer();
		// Builds a string of the form <AcceptedText pt="type"><Tag
		// u="contact">name</Tag></AcceptedText>, with both values escaped.
		buffer.append("<AcceptedText pt=\""); //$NON-NLS-1$
		buffer.append(escapeXml(acceptedType));
		buffer.append("\">"); //$NON-NLS-1$
		buffer.append("<Tag u=\"contact\">"); //$NON-NLS-1$
		buffer.append(escapeXml(acceptedName));
		buffer.append("</Tag>"); //$NON-NLS-1$
		buffer.append("</AcceptedText>"); //$NON-NLS-1$
		stats.setAcceptedText(buffer.toString());
		RecognitionManager.getInstance().sendStatsToServer(stats);
	}

	// escapes characters that would break the surrounding XML markup
	private static String escapeXml(String value) {
		// Example: the input A&"B" becomes A&amp;&quot;B. Quotes are escaped because the type is
		// placed inside a double-quoted attribute.
		if(value == null)
			return null;
		StringBuffer escaped = new StringBuffer();
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			default: escaped.append(c); break;
			}
		}
		return escaped.toString();
	}

	private void onCallEnded() {
		detatchPhoneListener();
		
		long callEndTime = System.currentTimeMillis();
		// Example: a dial at t=0 and a return at t=45000 ms gives 45000 >= 30000, so showAlert is
		// true.
		boolean showAlert = (callEndTime - callStartTime) >= MIN_CALL_TIME_MS;
		if (showAlert) {
		}
		finish();
	}
	
	private class PhoneStateListenerImpl extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// Only OFFHOOK is handled; ringing and idle are ignored. Detaching right away keeps
			// later state changes from firing again for the same call.
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				hasStarted = true;
				detatchPhoneListener();
				break;
			}
		}
	}
}
