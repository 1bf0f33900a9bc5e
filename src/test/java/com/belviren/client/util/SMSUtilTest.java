package com.belviren.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.belviren.client.contacts.ContactData;
import com.belviren.client.contacts.ContactMatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SMSUtilTest {

	private Activity activity;
	private final Uri[] sentUri = new Uri[1];
	private final Boolean[] sent = new Boolean[1];
	private final String[] error = new String[1];

	private final SMSUtil.SMSSendCallback callback = new SMSUtil.SMSSendCallback() {
		public void onSMSSent(Uri sendUri, boolean ok, int resultCode, String resultMessage) {
			sentUri[0] = sendUri;
			sent[0] = ok;
			error[0] = resultMessage;
		}
	};

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void receive(String address, String body, long date) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		activity.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
	}

	/** The radio's report on the last message SmsManager was given. */
	private ShadowSmsManager.TextSmsParams radioReports(int resultCode) throws Exception {
		ShadowSmsManager.TextSmsParams params = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		params.getSentIntent().send(activity, resultCode, null);
		shadowOf(Looper.getMainLooper()).idle();
		return params;
	}

	private int folderOf(Uri uri) {
		try (Cursor c = activity.getContentResolver().query(uri, new String[] { "type" }, null, null, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test
	public void messageGoesThroughSmsManagerAndEndsInTheSentFolder() throws Exception {
		// as MessagingActivity sends the chosen number
		SMSUtil.sendSMS(activity, "(555) 123-4567", "I'm late", callback);

		ShadowSmsManager.TextSmsParams params = radioReports(Activity.RESULT_OK);
		assertEquals("5551234567", params.getDestinationAddress());
		assertEquals("I'm late", params.getText());
		assertTrue(sent[0]);
		assertNull(error[0]);
		assertEquals(2, folderOf(sentUri[0]));
	}

	@Test
	public void replyGoesToTheNewestInboxSender() throws Exception {
		receive("5550001111", "lunch?", 1000L);
		receive("5552223333", "where are you", 3000L);
		receive("5550001111", "hello", 2000L);

		SMSUtil.TextMessage newest = SMSUtil.getMostRecentMessageFromInbox(activity);
		assertEquals("where are you", newest.body);
		SMSUtil.sendSMS(activity, newest.address, "On my way", callback);
		assertEquals("5552223333", radioReports(Activity.RESULT_OK).getDestinationAddress());

		// the recent-senders list keeps one message per sender, the full list all of them
		assertEquals(2, SMSUtil.getRecentMessagesFromInbox(activity, true).size());
		assertEquals(3, SMSUtil.getRecentMessagesFromInbox(activity, false).size());
	}

	@Test
	public void radioOffFailsTheMessageWithTheReason() throws Exception {
		SMSUtil.sendSMS(activity, "5551234567", "I'm late", callback);

		radioReports(SmsManager.RESULT_ERROR_RADIO_OFF);
		assertFalse(sent[0]);
		assertTrue(error[0], error[0].endsWith("radio is off."));
		assertEquals(5, folderOf(sentUri[0]));
	}

	@Test
	public void numberLastTextedIsPreferredAmongAContactsNumbers() throws Exception {
		ContactMatch mom = new ContactMatch("Mom", 7, null, false);
		ContactData home = new ContactData(mom, ContactData.Kind.Phone, "555-000-1111", 1);
		ContactData mobile = new ContactData(mom, ContactData.Kind.Phone, "555-222-3333", 2);
		ContactData[] numbers = { home, mobile };
		assertNull(SMSUtil.findMatchingContactDataInInboxOutbox(activity, numbers));

		SMSUtil.sendSMS(activity, "5552223333", "I'm late", callback);
		radioReports(Activity.RESULT_OK);
		assertEquals(mobile, SMSUtil.findMatchingContactDataInInboxOutbox(activity, numbers));
	}

	@Test
	public void emptyInboxHasNoMessageToReplyTo() {
		assertNull(SMSUtil.getMostRecentMessageFromInbox(activity));
	}
}
