package com.belviren.client.ui;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The fades and slides of the recognition UI. Each call returns a new animation, so one can be
 * given its own listener. None keeps its end state: callers hide or remove the view when it ends.
 */
public abstract class AnimationUtils
{
	private static final int DEFAULT_DURATION_MS = 300;

	/**
	 * An animation listener whose subclasses only say what happens at the end.
	 */
	public static abstract class AnimationListenerBase implements Animation.AnimationListener
	{
		public abstract void onAnimationEnd();

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			onAnimationEnd();
		}
	}

	/**
	 * Animations that run together: onAnimationEnd is called once, when the last of the added
	 * animations has ended. Add them before they start; each takes this group as its listener.
	 */
	public static abstract class AnimationGroup extends AnimationListenerBase
	{
		private int running = 0;

		public void add(Animation animation) {
			running++;
			animation.setAnimationListener(this);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (running > 0 && --running == 0) {
				onAnimationEnd();
			}
		}
	}

	public static Animation fadeInAnimation() {
		return fadeInAnimation(DEFAULT_DURATION_MS);
	}

	public static Animation fadeInAnimation(int durationMs) {
		return withDuration(new AlphaAnimation(0.0f, 1.0f), durationMs);
	}

	public static Animation fadeOutAnimation() {
		return fadeOutAnimation(DEFAULT_DURATION_MS);
	}

	public static Animation fadeOutAnimation(int durationMs) {
		return withDuration(new AlphaAnimation(1.0f, 0.0f), durationMs);
	}

	/**
	 * Slides the view up from below its place by its own height.
	 */
	public static Animation inFromBottomAnimation() {
		return slide(1.0f, 0.0f);
	}

	public static Animation inFromTopAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation outToBottomAnimation() {
		return slide(0.0f, 1.0f);
	}

	public static Animation outToTopAnimation() {
		return slide(0.0f, -1.0f);
	}

	/**
	 * A vertical move between two offsets given in multiples of the view's own height.
	 */
	private static Animation slide(float fromY, float toY) {
		return withDuration(new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY), DEFAULT_DURATION_MS);
	}

	private static Animation withDuration(Animation animation, int durationMs) {
		animation.setDuration(durationMs);
		return animation;
	}
}
