package com.belviren.client.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import com.belviren.client.R;
import com.belviren.client.contacts.ContactMatcher;
import com.belviren.client.contacts.FakeContactsProvider;
import com.belviren.client.contacts.ui.ContactSelectActivity;
import com.belviren.client.settings.Settings;
import com.belviren.client.util.FakeSmsProvider;
import com.belviren.client.vlservice.response.ActionList;
import com.belviren.client.vvs.VVSDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Job: send a text or an email, or reply to the newest text, from a recognised action. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Settings.setBoolean("tos_accepted", true);
		new ContactMatcher(null, app, null); // takes any matches an earlier test left for its screen
		FakeContactsProvider.install();
		Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
		FakeContactsProvider.addContact(1, "Dana", "Scully", Phone.TYPE_MOBILE, "617-555-0101");
		FakeContactsProvider.addContact(2, "Walter", "Skinner", Phone.TYPE_WORK, "617-555-0202");
	}

	/** Dispatches the action, opens the screen it starts and presses Send. */
	private MessagingActivity send(String url) {
		new VVSDispatcher(app, null).processActionList(ActionList.createActionListFromURL(url));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MessagingActivity.class.getName(), started.getComponent().getClassName());
		MessagingActivity screen = Robolectric.buildActivity(MessagingActivity.class, started).setup().get();
		screen.findViewById(R.id.btn_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static ShadowSmsManager.TextSmsParams sentText() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void aTextGoesToTheContactsNumber() throws Exception {
		MessagingActivity screen = send("action:SMSPage?To=dana%20scully&Message=running%20late&ActionType=sms");
		assertEquals("6175550101", sentText().getDestinationAddress());
		assertEquals("running late", sentText().getText());
		sentText().getSentIntent().send(screen, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anEmailGoesToTheMailApp() {
		FakeContactsProvider.addEmail(2, "Walter Skinner", "walter@example.com");
		MessagingActivity screen = send("action:EmailPage?To=walter%20skinner&Subject=budget&Message=see%20you&ActionType=email");
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("walter@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("budget", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("see you", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void noRecipientIsCaughtBeforeSending() {
		ShadowSmsManager.TextSmsParams before = sentText();
		send("action:SMSPage?Message=hello&ActionType=sms");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.messaging_activity_no_contact_selected), shadowOf(dialog).getTitle());
		assertSame(before, sentText());
	}

	@Test
	public void theRecipientCanBePickedByHand() throws Exception {
		new VVSDispatcher(app, null).processActionList(ActionList.createActionListFromURL("action:SMSPage?Message=hello&ActionType=sms"));
		MessagingActivity screen = Robolectric.buildActivity(MessagingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		screen.findViewById(R.id.contact_selector).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class, pick).setup().get();
		((EditText) picker.findViewById(R.id.contact_field)).setText("walter");
		ListView rows = (ListView) picker.findViewById(R.id.list_view);
		for (int n = 0; n < 250 && rows.getAdapter().getView(0, null, rows).findViewById(R.id.name) == null; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(rows).performItemClick(0);
		assertTrue(picker.isFinishing());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		screen.findViewById(R.id.btn_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("6175550202", sentText().getDestinationAddress());
		assertEquals("hello", sentText().getText());
	}

	@Test
	public void aReplyGoesToTheNewestInboxSender() {
		receive("617-555-0202", "status?", 1000L);
		receive("617-555-0101", "where are you", 3000L);
		send("action:ReplyPage?Message=on%20my%20way");
		assertEquals("6175550101", sentText().getDestinationAddress());
		assertEquals("on my way", sentText().getText());
	}

	private void receive(String address, String body, long date) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
	}
}
