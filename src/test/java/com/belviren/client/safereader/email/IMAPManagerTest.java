package com.belviren.client.safereader.email;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;

import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Store;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** New mail on an IMAP account, as the SafeReader email poller asks for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMAPManagerTest {
	@Rule
	public final GreenMailRule mail = MailServer.rule();

	private GreenMailUser user;
	private EmailAccount account;
	private long lastCheck;

	@Before
	public void setUp() {
		user = MailServer.mailbox(mail);
		account = MailServer.account(EmailAccount.SERVER_TYPE_IMAP, mail.getImap().getPort(), MailServer.PASSWORD);
		lastCheck = System.currentTimeMillis() - 60000;
	}

	@Test
	public void newMailIsFetchedWithSenderSubjectAndDecodedBody() throws Exception {
		MailServer.deliver(user,
				"From: =?ISO-8859-1?Q?J=F6rg_Wei=DF?= <joerg@example.com>",
				"To: driver@example.com",
				"Date: " + MailServer.date(System.currentTimeMillis()),
				"Subject: =?UTF-8?B?R3LDvMOfZSB2b20gU2VlIQ==?=",
				"MIME-Version: 1.0",
				"Content-Type: multipart/alternative; boundary=\"b1\"",
				"",
				"--b1",
				"Content-Type: text/plain; charset=UTF-8",
				"Content-Transfer-Encoding: base64",
				"",
				"V2lyIHNpbmQgc2Nob24gYW0gU3RlZywgYmlzIGdsZWljaC4=",
				"--b1",
				"Content-Type: text/html; charset=UTF-8",
				"",
				"<p>Wir sind schon am Steg, bis gleich.</p>",
				"--b1--");

		ArrayList<Email> emails = IMAPManager.getEmailSince(account, lastCheck, true);

		assertEquals(1, emails.size());
		Email email = emails.get(0);
		assertEquals("Jörg Weiß", email.from);
		assertEquals("joerg@example.com", email.senderAddress);
		assertEquals("Grüße vom See!", email.subject);
		assertEquals("Wir sind schon am Steg, bis gleich.", email.body);
	}

	@Test
	public void mailDatedBeforeTheLastCheckOrAlreadyReadIsLeftOut() throws Exception {
		long now = System.currentTimeMillis();
		MailServer.deliver(user, "From: a@example.com", "Date: " + MailServer.date(now - 2 * 86400000L),
				"Subject: old", "", "sent two days ago");
		MailServer.deliver(user, "From: b@example.com", "Date: " + MailServer.date(now), "Subject: read", "",
				"already read on the phone");
		MailServer.deliver(user, "From: c@example.com", "Date: " + MailServer.date(now), "Subject: new", "",
				"not read yet");
		Store store = mail.getImap().createStore();
		store.connect(MailServer.LOGIN, MailServer.PASSWORD);
		Folder inbox = store.getFolder("INBOX");
		inbox.open(Folder.READ_WRITE);
		inbox.getMessage(2).setFlag(Flags.Flag.SEEN, true);
		store.close();

		ArrayList<Email> unread = IMAPManager.getEmailSince(account, lastCheck, true);
		assertEquals(1, unread.size());
		assertEquals("new", unread.get(0).subject);
		// Asked for all mail, the read one comes too; the old one never does.
		assertEquals(2, IMAPManager.getEmailSince(account, lastCheck, false).size());
	}

	@Test
	public void htmlOnlyMailIsReadFromItsHtmlPart() throws Exception {
		MailServer.deliver(user,
				"From: Dana <dana@example.com>",
				"Date: " + MailServer.date(System.currentTimeMillis()),
				"Subject: Tickets",
				"MIME-Version: 1.0",
				"Content-Type: text/html; charset=ISO-8859-1",
				"Content-Transfer-Encoding: quoted-printable",
				"",
				"<p>Die Karten f=FCr Samstag liegen an der Kasse bereit, Reihe 5, Pl=",
				"atz 12.</p>");

		ArrayList<Email> emails = IMAPManager.getEmailSince(account, lastCheck, true);

		assertEquals(1, emails.size());
		assertEquals("Dana", emails.get(0).from);
		assertEquals("<p>Die Karten für Samstag liegen an der Kasse bereit, Reihe 5, Platz 12.</p>",
				emails.get(0).body.trim());
	}

	@Test
	public void mailInACharsetThePhoneLacksKeepsItsHeadersAndTheOtherMailStillComes() throws Exception {
		long now = System.currentTimeMillis();
		MailServer.deliver(user, "From: Dana <dana@example.com>", "Date: " + MailServer.date(now),
				"Subject: Tickets", "", "row 5, seat 12");
		MailServer.deliver(user, "From: Alex <alex@example.com>", "Date: " + MailServer.date(now),
				"Subject: Lunch", "MIME-Version: 1.0", "Content-Type: text/plain; charset=x-us-ascii", "",
				"at noon");

		ArrayList<Email> emails = IMAPManager.getEmailSince(account, lastCheck, true);

		assertEquals(2, emails.size());
		assertEquals("Lunch", emails.get(0).subject);
		assertEquals("Tickets", emails.get(1).subject);
		assertEquals("row 5, seat 12", emails.get(1).body.trim());
	}
}
