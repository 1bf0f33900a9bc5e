package com.belviren.client.safereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.belviren.client.R;
import com.belviren.client.contacts.FakeContactsProvider;
import com.belviren.client.settings.Settings;
import com.belviren.client.widget.SafeReaderWidget;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowTextToSpeech;

/** SafeReader turned on and off as the settings, the home screen and the widget do, reading SMS aloud. */
@RunWith(RobolectricTestRunner.class)
public class SafeReaderTest {
	private Application app;
	private SafeReaderService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Settings.setBoolean("tos_accepted", true);
		Settings.setBoolean("use_network_tts", false);
		// The service as Android would run it, bound by SafeReaderProxy.
		service = Robolectric.setupService(SafeReaderService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SafeReaderService.class),
				service.onBind(new Intent(app, SafeReaderService.class)));
		FakeContactsProvider.install();
		FakeContactsProvider.addContact(1, "Ann", "Lee", Phone.TYPE_MOBILE, "5551234");
	}

	private void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
	}

	/** The device's TextToSpeech engine, made on the first thing spoken, reports ready. */
	private void deviceTtsReady() throws InterruptedException {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		idle();
	}

	private List<String> spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	/** An incoming SMS as the radio broadcasts it: one SMS-DELIVER PDU in GSM 7-bit. */
	private void receiveSms(String from, String text) throws InterruptedException {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		pdu.write(from.length());
		pdu.write(0x81);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00); // protocol
		pdu.write(0x00); // GSM 7-bit
		pdu.write(new byte[] { 0x42, 0x10, 0x10, 0x21, 0x00, 0x00, 0x00 }, 0, 7);
		pdu.write(text.length());
		int bits = 0;
		int acc = 0;
		for (char c : text.toCharArray()) {
			acc |= (c & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(acc & 0xff);
				acc >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			pdu.write(acc & 0xff);
		}
		Intent sms = new Intent(SMSAlertSource.ACTION_SMS_RECEIVED);
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		app.sendBroadcast(sms);
		idle();
	}

	@Test
	public void anSmsIsReadAloudWhileSafeReaderIsOnAndNotWhenOff() throws Exception {
		SafeReaderProxy.start(true, true);
		idle();
		deviceTtsReady();
		assertTrue(service.isSafeReaderOn());
		assertTrue(Settings.isSafeReaderEnabled());

		receiveSms("5551234", "Running late, see you at six");
		assertEquals("[SafeReader is on., Ann Lee. Running late, see you at six]", spoken().toString());

		SafeReaderProxy.stop(true, true);
		idle();
		assertFalse(service.isSafeReaderOn());
		assertFalse(Settings.isSafeReaderEnabled());
		receiveSms("5551234", "Are you there");
		assertEquals("[SafeReader is on., Ann Lee. Running late, see you at six, SafeReader is off.]",
				spoken().toString());
	}

	/**
	 * Robolectric's widget host updates widgets by id only; this also takes an update addressed to
	 * a provider, as SafeReader's on/off changes are, to all of that provider's widgets.
	 */
	@Implements(AppWidgetManager.class)
	public static class ShadowAppWidgetManagerByProvider extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	@Config(shadows = ShadowAppWidgetManagerByProvider.class)
	public void theWidgetTurnsSafeReaderOnAndTappingTheNotificationTurnsItOff() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(SafeReaderWidget.class, R.layout.widget_safereader);
		View widget = widgets.getViewFor(id);
		ImageView button = (ImageView) widget.findViewById(R.id.button_sr);
		assertEquals(R.drawable.car_widget_sr_off, shadowOf(button.getDrawable()).getCreatedFromResId());

		// The widget's button asks the service to toggle SafeReader.
		button.performClick();
		Intent toggle = shadowOf(app).getNextStartedService();
		assertEquals(SafeReaderService.ACTION_TOGGLE_SAFEREADER, toggle.getAction());
		service.onStartCommand(toggle, 0, 1);
		idle();
		assertTrue(service.isSafeReaderOn());
		button = (ImageView) widgets.getViewFor(id).findViewById(R.id.button_sr);
		assertEquals(R.drawable.car_widget_sr_on, shadowOf(button.getDrawable()).getCreatedFromResId());

		// Foreground, with an ongoing notification whose tap turns SafeReader off while it is idle.
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertNotNull(notification);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		notification.contentIntent.send();
		idle();
		assertFalse(service.isSafeReaderOn());
		assertFalse(Settings.isSafeReaderEnabled());
		assertTrue(shadowOf(service).isForegroundStopped());
		button = (ImageView) widgets.getViewFor(id).findViewById(R.id.button_sr);
		assertEquals(R.drawable.car_widget_sr_off, shadowOf(button.getDrawable()).getCreatedFromResId());
	}
}
