package com.belviren.client.safereader.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.belviren.client.settings.Settings;
import com.icegreen.greenmail.junit.GreenMailRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Adding an account: it is checked against the mail server before it is stored. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmailAccountManagerTest {
	@Rule
	public final GreenMailRule mail = MailServer.rule();

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Settings.init(context);
		MailServer.mailbox(mail);
	}

	@Test
	public void anImapAccountVerifiesOnlyWithTheRightPasswordAndIsThenStored() {
		int port = mail.getImap().getPort();
		assertFalse(MailServer.account(EmailAccount.SERVER_TYPE_IMAP, port, "wrong").verify());

		EmailAccount account = MailServer.account(EmailAccount.SERVER_TYPE_IMAP, port, MailServer.PASSWORD);
		assertTrue(account.verify());
		assertFalse(EmailAccountManager.accountExists(account.emailAddress, context));
		EmailAccountManager.insert(account, context);

		assertTrue(EmailAccountManager.accountExists(MailServer.ADDRESS, context));
		EmailAccount stored = EmailAccountManager.getEmailAccounts(context).get(0);
		assertEquals(port, stored.port);
		assertTrue(stored.verify());
	}

	@Test
	public void aPop3AccountVerifiesOnlyWithTheRightPassword() {
		int port = mail.getPop3().getPort();
		assertFalse(MailServer.account(EmailAccount.SERVER_TYPE_POP3, port, "wrong").verify());
		assertTrue(MailServer.account(EmailAccount.SERVER_TYPE_POP3, port, MailServer.PASSWORD).verify());
	}

	@Test
	public void noServerListeningMeansNotVerified() throws Exception {
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		assertFalse(MailServer.account(EmailAccount.SERVER_TYPE_IMAP, port, MailServer.PASSWORD).verify());
		assertFalse(MailServer.account(EmailAccount.SERVER_TYPE_POP3, port, MailServer.PASSWORD).verify());
	}
}
