package com.belviren.client.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

import com.belviren.client.R;
import com.belviren.client.contacts.ContactData;

import java.util.HashSet;
import java.util.Vector;

/**
 * SMS helpers over the phone's SMS content provider (content://sms): reads the inbox, adds to the
 * outbox, moves messages between folders, builds reply intents and sends through SmsManager.
 */
public class SMSUtil {

	/** A message as read from the provider, with its sender's contact when the address has one. */
	public static class TextMessage {
		/** Sender's contact name; null when the address belongs to no contact. */
		public String name;
		public String body;
		public String address;
		/** Milliseconds since the epoch. */
		public long date;
		/** Sender's contact id; 0 when the address belongs to no contact. */
		public long id;
		public String lookupKey;
	}

	public interface SMSSendCallback {
		/**
		 * Called on the main thread once the radio reports. sendUri is the message's row (moved to
		 * the sent or failed folder), resultMessage the error text when not sent.
		 */
		public void onSMSSent(Uri sendUri, boolean sent, int resultCode, String resultMessage);
	}

	private static final String ACTION_SMS_SENT = "com.belviren.client.util.SMSUtil.SMS_SENT";
	private static final String EXTRA_URI = "com.belviren.client.util.SMSUtil.URI";

	private static final Uri ALL_URI = Uri.parse("content://sms");
	private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");
	private static final Uri OUTBOX_URI = Uri.parse("content://sms/outbox");

	// folders of the provider's "type" column
	private static final int MESSAGE_TYPE_INBOX = 1;
	private static final int MESSAGE_TYPE_SENT = 2;
	private static final int MESSAGE_TYPE_DRAFT = 3;
	private static final int MESSAGE_TYPE_OUTBOX = 4;
	private static final int MESSAGE_TYPE_FAILED = 5;
	private static final int MESSAGE_TYPE_QUEUED = 6;

	private static final int STATUS_PENDING = 32;

	private static final int MAX_RECENT_MESSAGES = 20;
	private static final int MAX_MESSAGES_SEARCHED = 100;

	public static TextMessage getMostRecentMessageFromInbox(Context context) {
		Vector<TextMessage> messages = readInbox(context, false, 1);
		return messages.isEmpty() ? null : messages.firstElement();
	}

	/**
	 * The newest inbox messages, newest first; with onePerSender only the newest message of each
	 * sender address.
	 */
	public static Vector<TextMessage> getRecentMessagesFromInbox(Context context, boolean onePerSender) {
		return readInbox(context, onePerSender, MAX_RECENT_MESSAGES);
	}

	private static Vector<TextMessage> readInbox(Context context, boolean onePerSender, int max) {
		Vector<TextMessage> messages = new Vector<TextMessage>();
		HashSet<String> senders = new HashSet<String>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(INBOX_URI, new String[] { "address", "body", "date" }, null, null, "date DESC");
			while (c != null && c.moveToNext() && messages.size() < max) {
				String address = c.getString(0);
				if (onePerSender) {
					String key = address == null ? "" : PhoneNumberUtils.stripSeparators(address);
					if (!senders.add(key)) {
						continue;
					}
				}
				TextMessage msg = new TextMessage();
				msg.address = address;
				msg.body = c.getString(1);
				msg.date = c.getLong(2);
				findSender(context, msg);
				messages.add(msg);
			}
		} catch (Exception e) {
			// no SMS provider or no permission: no messages
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return messages;
	}

	/**
	 * Of the numbers, the one the newest message received, sent or waiting to be sent was
	 * exchanged with; null when none of them is among the last messages.
	 */
	public static ContactData findMatchingContactDataInInboxOutbox(Context context, ContactData[] items) {
		if (items == null || items.length == 0) {
			return null;
		}
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ALL_URI, new String[] { "address" }, "type IN (?, ?, ?)",
					new String[] { String.valueOf(MESSAGE_TYPE_INBOX), String.valueOf(MESSAGE_TYPE_SENT),
							String.valueOf(MESSAGE_TYPE_OUTBOX) }, "date DESC");
			for (int n = 0; c != null && c.moveToNext() && n < MAX_MESSAGES_SEARCHED; n++) {
				String address = c.getString(0);
				if (address == null) {
					continue;
				}
				for (ContactData item : items) {
					if (item.address != null && PhoneNumberUtils.compare(address, item.address)) {
						return item;
					}
				}
			}
		} catch (Exception e) {
			// no SMS provider or no permission: no match
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	private static void findSender(Context context, TextMessage msg) {
		if (msg.address == null || msg.address.length() == 0) {
			return;
		}
		Cursor c = null;
		try {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(msg.address));
			c = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup._ID,
					ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.LOOKUP_KEY }, null, null, null);
			if (c != null && c.moveToFirst()) {
				msg.id = c.getLong(0);
				msg.name = c.getString(1);
				msg.lookupKey = c.getString(2);
			}
		} catch (Exception e) {
			// the sender stays unknown
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Moves a message to a folder of the provider (2 sent, 5 failed, ...). Sent and outbox
	 * messages are marked read, failed and queued ones unread.
	 */
	public static void moveMessageToFolder(Context context, Uri uri, int folder) {
		if (uri == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("type", folder);
		switch (folder) {
		case MESSAGE_TYPE_OUTBOX:
		case MESSAGE_TYPE_SENT:
			values.put("read", 1);
			break;
		case MESSAGE_TYPE_FAILED:
		case MESSAGE_TYPE_QUEUED:
			values.put("read", 0);
			break;
		case MESSAGE_TYPE_INBOX:
		case MESSAGE_TYPE_DRAFT:
		default:
			break;
		}
		context.getContentResolver().update(uri, values, null, null);
	}

	/**
	 * Adds a message about to be sent to the outbox; threadId 0 (or -1) lets the provider choose
	 * the conversation. Returns the new row, or null when the provider refused it.
	 */
	public static Uri addMessageToOutbox(ContentResolver resolver, String address, String body, long date,
			boolean deliveryReport, int threadId) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		values.put("read", 1);
		if (deliveryReport) {
			values.put("status", STATUS_PENDING);
		}
		if (threadId > 0) {
			values.put("thread_id", threadId);
		}
		return resolver.insert(OUTBOX_URI, values);
	}

	/** Opens the messaging app on a reply to the address, with the text filled in. */
	public static Intent getSMSReplyIntent(Context context, String address, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(address)));
		intent.putExtra("sms_body", text);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/**
	 * Sends the text: it goes to the outbox, then to SmsManager; when the radio reports, the row
	 * moves to the sent or failed folder and the callback hears of it.
	 */
	public static void sendSMS(Context context, String address, String text, final SMSSendCallback callback) {
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		final String number = PhoneNumberUtils.stripSeparators(address);
		Uri uri = null;
		try {
			uri = addMessageToOutbox(app.getContentResolver(), number, text, System.currentTimeMillis(), false, 0);
		} catch (Exception e) {
			// no outbox: the message is still sent
		}
		final Uri sendUri = uri;

		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				Uri sent = intent.getParcelableExtra(EXTRA_URI);
				if (sendUri != null && !sendUri.equals(sent)) {
					return; // another message's report
				}
				app.unregisterReceiver(this);
				int resultCode = getResultCode();
				boolean ok = resultCode == Activity.RESULT_OK;
				moveMessageToFolder(app, sendUri, ok ? MESSAGE_TYPE_SENT : MESSAGE_TYPE_FAILED);
				if (callback != null) {
					callback.onSMSSent(sendUri, ok, resultCode, ok ? null : getErrorMessage(app, resultCode));
				}
			}
		};
		app.registerReceiver(receiver, new IntentFilter(ACTION_SMS_SENT));

		Intent sentIntent = new Intent(ACTION_SMS_SENT);
		sentIntent.setPackage(app.getPackageName());
		sentIntent.putExtra(EXTRA_URI, sendUri);
		int requestCode = sendUri == null ? 0 : sendUri.hashCode();
		PendingIntent sentPendingIntent = PendingIntent.getBroadcast(app, requestCode, sentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		try {
			SmsManager.getDefault().sendTextMessage(number, null, text, sentPendingIntent, null);
		} catch (Exception e) {
			app.unregisterReceiver(receiver);
			moveMessageToFolder(app, sendUri, MESSAGE_TYPE_FAILED);
			if (callback != null) {
				callback.onSMSSent(sendUri, false, SmsManager.RESULT_ERROR_GENERIC_FAILURE, getErrorMessage(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE));
			}
		}
	}

	private static String getErrorMessage(Context context, int resultCode) {
		String message = context.getString(R.string.car_sms_error_sending);
		if (resultCode == SmsManager.RESULT_ERROR_RADIO_OFF) {
			message += context.getString(R.string.car_sms_radio_off);
		}
		return message;
	}
}
