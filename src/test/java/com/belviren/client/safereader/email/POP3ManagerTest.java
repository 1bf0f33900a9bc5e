package com.belviren.client.safereader.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A POP3 account polled as POP3Manager does it: by UIDL, remembering what it has retrieved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class POP3ManagerTest {
	@Rule
	public final GreenMailRule mail = MailServer.rule();

	@Test
	public void onlyMessagesArrivedSinceTheFirstCheckAreRetrievedOnce() throws Exception {
		GreenMailUser user = MailServer.mailbox(mail);
		EmailAccount account = MailServer.account(EmailAccount.SERVER_TYPE_POP3, mail.getPop3().getPort(),
				MailServer.PASSWORD);
		long lastCheck = System.currentTimeMillis() - 60000;
		MailServer.deliver(user, "From: a@example.com", "Date: " + MailServer.date(System.currentTimeMillis()),
				"Subject: waiting", "", "was there before SafeReader started");
		POP3Manager pop = new POP3Manager();
		pop.notifySafereaderStarted();

		assertTrue(pop.getEmailSince(account, lastCheck, true).isEmpty());

		MailServer.deliver(user,
				"From: Sam Field <sam@example.com>",
				"Reply-To: Sam at home <sam.home@example.com>",
				"Date: " + MailServer.date(System.currentTimeMillis()),
				"Subject: Dinner",
				"Content-Type: text/plain; charset=UTF-8",
				"Content-Transfer-Encoding: quoted-printable",
				"",
				"Essen steht um acht auf dem Tisch =E2=80=93 bring Brot mit.");
		ArrayList<Email> emails = pop.getEmailSince(account, lastCheck, true);

		assertEquals(1, emails.size());
		Email email = emails.get(0);
		assertEquals("Sam Field <sam@example.com>", email.from);
		assertEquals("sam.home@example.com", email.senderAddress);
		assertEquals("Dinner", email.subject);
		assertEquals("Essen steht um acht auf dem Tisch \u2013 bring Brot mit.\r\n", email.body);
		assertTrue(pop.getEmailSince(account, lastCheck, true).isEmpty());
	}
}
