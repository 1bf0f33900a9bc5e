package com.belviren.client.safereader.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.settings.Settings;
import com.belviren.client.settings.safereader.EmailAccountAddManualScreen;
import com.belviren.client.settings.safereader.EmailAccountEditScreen;
import com.belviren.client.settings.safereader.EmailAccountListScreen;
import com.belviren.client.settings.safereader.EmailAccountProviderSelectionScreen;
import com.icegreen.greenmail.junit.GreenMailRule;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The SafeReader email account screens: add by hand (checked with the server), list, disable, delete. */
@RunWith(RobolectricTestRunner.class)
public class EmailAccountScreensTest {
	@Rule
	public final GreenMailRule mail = MailServer.rule();

	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps Next and waits for the check with the mail server to come back. */
	private static void next(android.app.Activity screen) throws InterruptedException {
		ShadowDialog.reset();
		screen.findViewById(R.id.button_next).performClick();
		for (int i = 0; i < 100 && !screen.isFinishing() && !refused(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The error dialog is up (the progress dialog, an AlertDialog too, is not it). */
	private static boolean refused() {
		return ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void anAccountIsSavedOnlyOnceTheServerAcceptsItAndCanBeDisabledAndDeleted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MailServer.mailbox(mail);
		// Settings' email accounts list, empty: add, then pick "Other" for a server set by hand.
		EmailAccountListScreen accounts = Robolectric.buildActivity(EmailAccountListScreen.class).setup().get();
		accounts.findViewById(R.id.add_email_account).performClick();
		Intent pick = shadowOf(accounts).getNextStartedActivity();
		EmailAccountProviderSelectionScreen providers =
				Robolectric.buildActivity(EmailAccountProviderSelectionScreen.class, pick).setup().get();
		ListView choices = (ListView) ((ViewGroup) providers.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(5, choices.getAdapter().getCount());
		choices.performItemClick(null, 4, 4);
		Intent manual = shadowOf(providers).getNextStartedActivity();
		assertEquals(EmailAccountAddManualScreen.class.getName(), manual.getComponent().getClassName());
		EmailAccountAddManualScreen add = Robolectric.buildActivity(EmailAccountAddManualScreen.class, manual).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(add.findViewById(R.id.button_next).isEnabled());
		type(add, R.id.txt_email_address, MailServer.ADDRESS);
		assertEquals(MailServer.ADDRESS, ((TextView) add.findViewById(R.id.txt_username)).getText().toString());
		assertEquals("143", ((TextView) add.findViewById(R.id.txt_port)).getText().toString());
		type(add, R.id.txt_username, MailServer.LOGIN);
		type(add, R.id.txt_server, "127.0.0.1");
		type(add, R.id.txt_port, Integer.toString(mail.getImap().getPort()));
		type(add, R.id.txt_password, "wrong");
		assertTrue(add.findViewById(R.id.button_next).isEnabled());

		next(add);
		AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.settings_email_err_access_fail), shadowOf(refused).getMessage());
		assertEquals(0, EmailAccountManager.getEmailAccounts(app).size());

		refused.dismiss();
		type(add, R.id.txt_password, MailServer.PASSWORD);
		next(add);
		assertTrue(add.isFinishing());
		EmailAccount saved = EmailAccountManager.getEmailAccounts(app).get(0);
		assertEquals(MailServer.ADDRESS, saved.emailAddress);
		assertEquals(EmailAccount.SERVER_TYPE_IMAP, saved.serverType);
		assertTrue(Settings.getBoolean("safereader_email_enabled", false));

		EmailAccountListScreen list = Robolectric.buildActivity(EmailAccountListScreen.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.ListView01);
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(EmailAccountEditScreen.class.getName(), open.getComponent().getClassName());

		EmailAccountEditScreen edit = Robolectric.buildActivity(EmailAccountEditScreen.class, open).setup().get();
		((CheckBox) edit.findViewById(R.id.chkbox_enabled)).setChecked(false);
		assertFalse(EmailAccountManager.getAccount(saved.id, app).isEnabled());
		edit.findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit.isFinishing());
		assertEquals(0, EmailAccountManager.getEmailAccounts(app).size());
		assertFalse(Settings.getBoolean("safereader_email_enabled", true));
	}
}
