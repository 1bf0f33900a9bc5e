package com.belviren.client.safereader.email;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.belviren.client.safereader.SafeReaderProxy;
import com.belviren.client.safereader.SafeReaderService;
import com.belviren.client.settings.Settings;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/** New mail on an IMAP account, found by the SafeReader email poller and read aloud. */
@RunWith(RobolectricTestRunner.class)
public class EmailReadbackTest {
	@Rule
	public final GreenMailRule mail = MailServer.rule();

	@Test
	public void newMailOnAnEnabledImapAccountIsReadAloud() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GreenMailUser user = MailServer.mailbox(mail);
		EmailAccountManager.insert(MailServer.account(EmailAccount.SERVER_TYPE_IMAP, mail.getImap().getPort(),
				MailServer.PASSWORD), app);
		Settings.setBoolean("tos_accepted", true);
		Settings.setBoolean("use_network_tts", false);
		Settings.setBoolean("safereader_email_enabled", true);
		Settings.setString("safereader_email_poll_interval", "1000");
		SafeReaderService service = Robolectric.setupService(SafeReaderService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SafeReaderService.class),
				service.onBind(new Intent(app, SafeReaderService.class)));

		SafeReaderProxy.start(false, true);
		shadowOf(Looper.getMainLooper()).idle();
		// Mail that comes after SafeReader was turned on.
		MailServer.deliver(user, "From: Dana <dana@example.com>",
				"Date: " + MailServer.date(System.currentTimeMillis() + 1000), "Subject: Tickets", "",
				"The tickets are at the box office.");

		TextToSpeech tts = null;
		for (int i = 0; i < 100 && tts == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(50);
			tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		}
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Dana. Tickets. The tickets are at the box office.", shadowOf(tts).getLastSpokenText());
		SafeReaderProxy.stop(false, true);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
