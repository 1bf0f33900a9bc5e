package com.belviren.client.safereader.email;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/** A GreenMail IMAP and POP3 server on loopback with one mailbox, and messages written out raw. */
class MailServer {
	static final String ADDRESS = "driver@example.com";
	static final String LOGIN = "driver";
	static final String PASSWORD = "road-trip";

	static GreenMailRule rule() {
		return new GreenMailRule(new ServerSetup[] {
				new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort(),
				new ServerSetup(3110, "127.0.0.1", ServerSetup.PROTOCOL_POP3).dynamicPort() });
	}

	static GreenMailUser mailbox(GreenMailRule mail) {
		return mail.setUser(ADDRESS, LOGIN, PASSWORD);
	}

	/** An account as the manual add-account screen builds it, with no transport security. */
	static EmailAccount account(int serverType, int port, String password) {
		EmailAccount account = new EmailAccount();
		account.accountType = EmailAccount.EMAIL_ACCOUNT_TYPE_OTHER;
		account.emailAddress = ADDRESS;
		account.username = LOGIN;
		account.password = password;
		account.server = "127.0.0.1";
		account.port = port;
		account.securityType = EmailAccount.SECURITY_TYPE_NONE;
		account.serverType = serverType;
		return account;
	}

	static String date(long time) {
		return new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(time));
	}

	/** Delivers a message given as header lines and body, joined with CRLF. */
	static void deliver(GreenMailUser user, String... lines) throws Exception {
		String raw = String.join("\r\n", lines) + "\r\n";
		user.deliver(new MimeMessage(Session.getInstance(new Properties()),
				new ByteArrayInputStream(raw.getBytes(StandardCharsets.ISO_8859_1))));
	}
}
