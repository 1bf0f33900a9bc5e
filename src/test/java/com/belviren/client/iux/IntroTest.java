package com.belviren.client.iux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belviren.client.safereader.SafeReaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The intro: what a service opens when the terms have not been accepted yet. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	@Test
	public void safeReaderBeforeTheTermsOpensTheIntroWhichDeclineCloses() {
		Application app = RuntimeEnvironment.getApplication();
		SafeReaderService service = Robolectric.setupService(SafeReaderService.class);
		service.start(true, false);
		assertFalse(service.isSafeReaderOn());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(IUXIntroActivity.class.getName(), opened.getComponent().getClassName());

		IUXIntroActivity intro = Robolectric.buildActivity(IUXIntroActivity.class, opened).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(IUXManager.isTOSAccepted());
		assertTrue(intro.isFinishing());
	}
}
