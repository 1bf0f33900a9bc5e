package com.belviren.client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.belviren.client.Microphone;
import com.belviren.client.R;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.asr.RecognizeActivity;
import com.belviren.client.home.HomeActivity;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.settings.Settings;
import com.belviren.client.typedrequests.BelvirenSearchActivity;
import com.belviren.stubs.RecognitionServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widgets' buttons. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private RecognitionServerStub server;

	@Before
	public void setUp() throws Exception {
		Settings.setBoolean("tos_accepted", true);
		server = RecognitionServerStub.start();
		SRServerDetails.setServerName(server.getHost());
		Settings.setFloat("behavior.auto_endpointing.timelimit.withspeech", 0.3f);
		Microphone.install();
		Microphone.speak();
	}

	@After
	public void tearDown() {
		Microphone.off();
		server.stop();
	}

	@Test
	public void theSpeakButtonStartsListeningAndWhatIsSaidIsCarriedOut() throws Exception {
		server.setNextWords("find pizza");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(BelvirenWidget_1x1.class, R.layout.widget_1x1_2);
		widgets.getViewFor(id).findViewById(R.id.belvirenRecordButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent listen = shadowOf(app).getNextStartedActivity();
		assertEquals(RecognizeActivity.class.getName(), listen.getComponent().getClassName());
		Robolectric.buildActivity(RecognizeActivity.class, listen).setup();
		assertTrue(RecognitionManager.getInstance().isActive());

		final Intent[] started = new Intent[1];
		assertTrue(Microphone.runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals("pizza", started[0].getStringExtra("query"));
	}

	@Test
	public void theWideWidgetTypesAndOpensBelvirenWithoutListening() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(BelvirenWidget_4x1.class, R.layout.widget_4x1_2);
		widgets.getViewFor(id).findViewById(R.id.btn_open_search).performClick();
		assertEquals(BelvirenSearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		widgets.getViewFor(id).findViewById(R.id.open_belviren_button).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra(HomeActivity.EXTRA_SUPRESS_AUTO_LISTEN, false));
	}
}
