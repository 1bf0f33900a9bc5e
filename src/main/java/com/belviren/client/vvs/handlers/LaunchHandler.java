/*
 * Launches an installed app named by a voice action. It first tries an explicit package and
 * activity, then matches the name against installed launcher apps, then falls back to map or
 * navigation intents, a not-found URL, or a toast. Spoken feedback is queued before any launch
 * attempt. Launches go through the dispatcher and are logged as landing page views, and execute
 * returns an intent only for the fallbacks.
 */
package com.belviren.client.vvs.handlers;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belviren.client.R;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.util.GeoUtil;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

import java.util.List;

/**
 * Handles launch app XML processing and execution.
 * 
 * 
 */
public class LaunchHandler extends BaseVVSActionHandler {
	@Override
	public Intent execute(Action action,VVSDispatcher dispatcher) {
			boolean launched = false;
			String name = action.getStringParamValue("AppName");

			String tts = action.getStringParamValue("TTS");
			//tts response
			if (tts != null && tts.length() > 0) {
				dispatcher.addTTS(tts);
			} else {
				// Without a TTS parameter, the spoken feedback is "open" followed by the app name.
				dispatcher.addTTS("open");
				dispatcher.addTTS(name);
			}
			
			String execName = action.getStringParamValue("ExecName");
			String execPackage = action.getStringParamValue("ExecPackage");
			if (execPackage != null && execName != null && execPackage.length() > 0 && execName.length() > 0) {
				launched = launchAppByActivityName(execPackage, execName,name,dispatcher);
			}
			
			if (!launched) {
				// A name such as "Maps|Navigation" is split on the pipe, and each part is tried in
				// order, stopping at the first successful launch.
				if (name.contains("|")) { // handle pipe separated values, try to launch each in turn
					String[] names = name.split("\\|");
					for (int i=0; i<names.length; i++) {
						launched = launchAppByName(names[i],dispatcher);
						if (launched) {
							break;
						}
					}
				} else {
					launched = launchAppByName(name,dispatcher);
					
				}

				// Fall back to the map or navigation intents when no app matched
				if (!launched) {
					// The fallback test uses the whole name, so "Google Maps" returns a map intent
					// and "navigation" returns a navigate intent. Both return immediately and skip
					// the NotFoundUrl step.
					if (name.toLowerCase().contains("map")) {
						return GeoUtil.getMapIntent(dispatcher.getContext());
					} else if (name.toLowerCase().contains("navigat")) {
						
						return GeoUtil.getNavigateIntent(dispatcher.getContext());
					}
				}
			}
			if (!launched) {
				String notFoundAction = action.getStringParamValue("NotFoundUrl");
				// A non-empty NotFoundUrl is opened with a view intent. Otherwise a toast reports
				// that the app is not supported, and null is returned.
				if (notFoundAction != null && notFoundAction.length() > 0) {
					return new Intent(Intent.ACTION_VIEW, Uri
							.parse(notFoundAction));
				}

				ActivityUtil.showToast(dispatcher.getContext().getString(R.string.launchhandler_appnotsupported),dispatcher.getContext());
				
			}
		return null;
	}
	
	protected boolean launchAppByActivityName(String packageName, String activityName, String appName,VVSDispatcher dispatcher) {
		if (packageName != null && activityName != null
			&& packageName.length() > 0 && activityName.length() > 0) {
			
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(packageName, activityName));
			try {
				dispatcher.launchIntent(intent, Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				UserLoggingEngine.getInstance().landingPageViewed("launch " + appName);
				return true;
			} catch (ActivityNotFoundException e) {
				// Do nothing.. fall through, and return false
			}
		}
		return false;
	}
	
	/**
	 * After lowercasing, \W removes every character that is not a letter, digit or underscore, so
	 * "Voice Recorder!" becomes "voicerecorder".
	 */
	protected String cleanAppName(String name){
		// strip out all non-alphanumeric characters
		return name.toLowerCase().replaceAll("\\W", "");
	}
	
	protected boolean launchAppByName(String name,VVSDispatcher dispatcher) {
		String s = cleanAppName(name);
		if (s != null && s.length() > 0) {
			// Handle special cases
			if (s.equals("vrecorder")) {
				s = "voicerecorder";
			}
			
			PackageManager pm = dispatcher.getContext().getPackageManager();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			boolean found = false;
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Lists all launcher activities. The first one whose cleaned label or last package
			// segment starts with the cleaned name wins, so list order decides among several
			// matches.
			List <ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
			
			for(int i=0;i<appList.size();i++) {
				ResolveInfo ri = appList.get(i);

				// Match the cleaned label or the last package segment against the app name
				CharSequence label = appList.get(i).loadLabel(pm); 
				String packages[] = appList.get(i).activityInfo.packageName.split("\\.");
				String pkgNmae = packages[packages.length-1];
				String labelStr = cleanAppName(label.toString());
				
				// This is a prefix match: a cleaned name "cam" matches the label "Camera" (cleaned
				// to "camera") or a package ending in ".camera".
				if (labelStr.startsWith(s) || pkgNmae.startsWith(s)) {
					// Found a match				
					intent.setComponent(new ComponentName(
							ri.activityInfo.applicationInfo.packageName,ri.activityInfo.name));
					found = true;
					break;
				}
			}
			if (found) {
				// An ActivityNotFoundException makes the method return false, so the caller moves
				// on to the next name or fallback.
				try {
					dispatcher.launchIntent(intent, Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					UserLoggingEngine.getInstance().landingPageViewed("launch " + s);
					return true;
				} catch (ActivityNotFoundException e) {
				}
			}
		}
		return false;
	}
}
