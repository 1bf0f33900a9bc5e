package com.belviren.client.safereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.belviren.client.R;
import com.belviren.client.Start;
import com.belviren.client.contacts.FakeContactsProvider;
import com.belviren.client.settings.Settings;
import com.belviren.client.widget.SafeReaderWidget;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSensor;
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
		// The phone's accelerometer, there before the service starts.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		service = bindService();
		FakeContactsProvider.install();
		FakeContactsProvider.addContact(1, "Ann", "Lee", Phone.TYPE_MOBILE, "5551234");
	}

	/** The service as Android would run it, bound by SafeReaderProxy. */
	public static SafeReaderService bindService() {
		Application app = RuntimeEnvironment.getApplication();
		SafeReaderService service = Robolectric.setupService(SafeReaderService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SafeReaderService.class),
				service.onBind(new Intent(app, SafeReaderService.class)));
		return service;
	}

	private static void idle() throws InterruptedException {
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

	/** An incoming SMS as the radio broadcasts it. */
	public static void receiveSms(String from, String text) throws InterruptedException {
		Intent sms = new Intent(SMSAlertSource.ACTION_SMS_RECEIVED);
		sms.putExtra("pdus", new Object[] { Start.smsPdu(from, text) });
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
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
	 * Two texts come in; the first is being read (the speech engine still starting up) when the user
	 * taps the notification, which skips it, and the second is read.
	 */
	@Test
	public void tappingTheNotificationWhileReadingSkipsTheMessage() throws Exception {
		SafeReaderProxy.start(false, true);
		idle();
		receiveSms("5551234", "First");
		receiveSms("5551234", "Second");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(notifications).getNotification(SafeReaderEngine.SAFEREADER_NOTIFICATION_ID).contentIntent.send();
		List<Intent> started = shadowOf(app).getAllStartedServices();
		Intent skip = started.get(started.size() - 1);
		assertEquals(SafeReaderService.ACTION_SKIP_CURRENT_ITEM, skip.getAction());
		service.onStartCommand(skip, 0, 2);
		idle();
		deviceTtsReady();
		assertEquals("[Ann Lee. Second]", spoken().toString());
	}

	/** With shake to skip on, shaking the phone while a text is read skips it. */
	@Test
	public void shakingThePhoneWhileReadingSkipsTheMessage() throws Exception {
		Settings.setBoolean("shake_to_skip", true);
		SafeReaderProxy.start(false, true);
		idle();
		receiveSms("5551234", "First");
		receiveSms("5551234", "Second");
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int jolt = 1; jolt <= 3; jolt++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 5f, 3f, 30f }).setTimestamp(jolt * 100000000L).build());
		}
		idle();
		deviceTtsReady();
		assertEquals("[Ann Lee. Second]", spoken().toString());
	}

	/** A text that comes during a call waits, and is read once the call has ended. */
	@Test
	public void aTextDuringACallIsReadAfterTheCall() throws Exception {
		TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		SafeReaderProxy.start(false, true);
		idle();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		receiveSms("5551234", "Call me back");
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		deviceTtsReady();
		assertEquals("[Ann Lee. Call me back]", spoken().toString());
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
