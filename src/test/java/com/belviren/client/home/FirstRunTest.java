package com.belviren.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.lmtt.LMTTService;
import com.belviren.client.settings.Settings;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The first start of the launcher: the terms over the home screen, accepted or declined. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	private Application app;

	private HomeActivity home;

	private AlertDialog terms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
		home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
		terms = (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void theTermsShowOverTheHomeScreensExamples() {
		assertTrue(terms.isShowing());
		assertEquals("Belviren terms of service", shadowOf(terms).getTitle());
		assertEquals("Accept", terms.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Decline", terms.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		TextView firstRow = (TextView) home.itemExamplesView.subtable.getChildAt(0).findViewById(R.id.heading);
		assertEquals("Text and email", firstRow.getText().toString());
		assertTrue(Settings.getBoolean("iux_started", false));
	}

	@Test
	public void acceptingStoresItSchedulesTheContactUploadAndWalksTheGuide() {
		terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertTrue(Settings.getBoolean("tos_accepted", false));
		assertFalse(home.isFinishing());
		ShadowAlarmManager.ScheduledAlarm upload = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(LMTTService.class.getName(),
				shadowOf(upload.operation).getSavedIntent().getComponent().getClassName());
		// the guide: intro, tap, examples, in-car and outro, each tapped on to the next
		assertNotNull(guide().findViewById(R.id.skip_btn));
		int steps = 0;
		for (View popup; steps < 10 && (popup = guide()) != null; steps++) {
			popup.findViewById(R.id.parent_container).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(5, steps);
		assertTrue(Settings.getBoolean("iux_complete", false));
	}

	@Test
	public void openedByTheRecognitionServiceForTheTermsAcceptingClosesIt() {
		HomeActivity forTerms = Robolectric.buildActivity(HomeActivity.class,
				new Intent(app, HomeActivity.class).putExtra(HomeActivity.EXTRA_EXIT_AFTER_TOS, true)).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertTrue(Settings.getBoolean("tos_accepted", false));
		assertTrue(forTerms.isFinishing());
		assertNull(guide());
	}

	@Test
	public void decliningClosesTheApp() {
		terms.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(home.isFinishing());
		assertFalse(Settings.getBoolean("tos_accepted", false));
		assertEquals("You must accept the terms of service to use Belviren.", ShadowToast.getTextOfLatestToast());
	}

	/** The guide's popup window on the screen, if one shows. */
	private static View guide() {
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root.isShown() && root.findViewById(R.id.prompt) != null) {
				return root;
			}
		}
		return null;
	}
}
