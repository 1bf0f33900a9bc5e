package com.belviren.client.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Helpers for work that must run on the main (UI) thread and for intents to other apps'
 * activities.
 */
public class ActivityUtil {

	private static Handler s_mainHandler;

	private static synchronized Handler getMainHandler() {
		if (s_mainHandler == null) {
			s_mainHandler = new Handler(Looper.getMainLooper());
		}
		return s_mainHandler;
	}

	/** Runs r on the main thread, after the work already queued there. */
	public static void scheduleOnMainThread(Runnable r) {
		getMainHandler().post(r);
	}

	/** Runs r on the main thread once delayMs have passed. */
	public static void scheduleOnMainThread(Runnable r, int delayMs) {
		getMainHandler().postDelayed(r, delayMs);
	}

	/** Shows the text in a long toast; callable from any thread. */
	public static void showToast(final String text, final Context context) {
		scheduleOnMainThread(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * An intent that opens the given activity of another package, or null when no such activity
	 * is installed.
	 */
	public static Intent getIntentForActivity(Context context, String packageName, String className) {
		return getIntentForActivity(context, packageName, className, false);
	}

	/**
	 * As above; newTask starts the activity in a task of its own, for callers that are not an
	 * activity.
	 */
	public static Intent getIntentForActivity(Context context, String packageName, String className, boolean newTask) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(packageName, className));
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			return null;
		}
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
}
