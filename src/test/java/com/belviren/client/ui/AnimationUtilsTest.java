package com.belviren.client.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.animation.Animation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimationUtilsTest {

	private int ends = 0;

	/**
	 * VLActivity.closeRecognitionUI resets the UI from the group's end, which must come once,
	 * after the last of its animations.
	 */
	@Test
	public void groupEndsOnceAfterItsLastAnimation() {
		AnimationUtils.AnimationGroup group = new AnimationUtils.AnimationGroup() {
			@Override
			public void onAnimationEnd() {
				ends++;
			}
		};
		Animation scrollDown = AnimationUtils.outToBottomAnimation();
		Animation fadeOut = AnimationUtils.fadeOutAnimation();
		group.add(scrollDown);
		group.add(fadeOut);

		group.onAnimationEnd(fadeOut);
		assertEquals(0, ends);
		group.onAnimationEnd(scrollDown);
		group.onAnimationEnd(scrollDown);
		assertEquals(1, ends);
	}
}
