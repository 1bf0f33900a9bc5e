package com.belviren.client.vvs;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belviren.client.vlservice.response.Action;

/**
 * Decides whether an action may run on this device. Unconditional actions always run. A
 * conditional action's condition is "installed:&lt;package&gt;" (runs when that app is installed) or
 * its negation "!installed:&lt;package&gt;"; a condition this device cannot check keeps the action
 * from running.
 */
public class AndroidActionEvaluator {

	private static final String INSTALLED = "installed:";

	private final Context context;

	public AndroidActionEvaluator(Context context) {
		this.context = context;
	}

	public boolean evaluateAction(Action action) {
		if (action == null) {
			return false;
		}
		if (!action.isConditional()) {
			return true;
		}
		String condition = action.getCondition().trim();
		boolean negated = condition.startsWith("!");
		if (negated) {
			condition = condition.substring(1).trim();
		}
		if (!condition.startsWith(INSTALLED)) {
			return false;
		}
		return isInstalled(condition.substring(INSTALLED.length()).trim()) != negated;
	}

	private boolean isInstalled(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
