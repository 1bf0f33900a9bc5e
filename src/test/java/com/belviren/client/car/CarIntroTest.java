package com.belviren.client.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belviren.client.R;
import com.belviren.client.car.iux.CarIUXActivity;
import com.belviren.client.car.iux.CarIUXManager;
import com.belviren.client.car.iux.CarIUXWakeUpIntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The first use of car mode: the intro, with the spoken prompts cached from the TTS server, then
 * the wake-up word intro, then the car home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarIntroTest.NoWallpaper.class)
public class CarIntroTest extends CarTestSupport {

	/**
	 * The intro screens show the system wallpaper behind them; Robolectric's own wallpaper shadow
	 * names a class the SDK 35 jar lacks, so here there is none.
	 */
	@Implements(WallpaperManager.class)
	public static class NoWallpaper {
		@Implementation
		protected Drawable getDrawable() {
			return null;
		}
	}

	@Test
	public void theFirstUseRunsTheIntroAndCachesThePrompts() throws Exception {
		CarIUXManager.reset();
		assertTrue(startCar(null).isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(CarIUXActivity.class.getName(), next.getComponent().getClassName());

		final CarIUXActivity intro = Robolectric.buildActivity(CarIUXActivity.class, next).setup().get();
		waitFor(() -> intro.findViewById(R.id.done).getVisibility() == View.VISIBLE);
		assertFalse(CarIUXManager.isCarIUXTTSCachingRequired());
		assertTrue(tts.getRequestCount() > 30);
		intro.findViewById(R.id.done).performClick();
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(CarIUXWakeUpIntroActivity.class.getName(), next.getComponent().getClassName());

		CarIUXWakeUpIntroActivity wakeUp = Robolectric.buildActivity(CarIUXWakeUpIntroActivity.class, next).setup().get();
		wakeUp.findViewById(R.id.done).performClick();
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(CarActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(CarIUXManager.requiresIUX());
	}
}
