/*
 * Launches an installed app named by a voice action, trying three ways in order. First it uses the
 * explicit package and class from the action, then a launcher activity whose label matches the app
 * name, then a view intent for a fallback URL. The first two start the activity directly and
 * return null. Only the fallback intent is returned for the dispatcher to start.
 */
package com.belviren.client.vvs;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belviren.client.core.logging.Logger;
import com.belviren.client.userlogging.UserLoggingEngine;

import java.util.List;

public class LaunchHandler extends VVSAction
{
	private static Logger log = Logger.getLogger(LaunchHandler.class);	
	
	public Intent execute() {
		m_Action.getStringParamValue("Type");
		boolean executed = false;
		// One launcher intent is built and reused by both direct attempts; only its component
		// changes. FLAG_ACTIVITY_NEW_TASK is set because the start is made from the application
		// context.
		Intent i = new Intent();
		i.setAction("android.intent.action.MAIN");
		i.addCategory("android.intent.category.LAUNCHER");
		i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |Intent.FLAG_ACTIVITY_NEW_TASK);

		String name = m_Action.getStringParamValue("AppName");
		String tts = m_Action.getStringParamValue("TTS");
		// A supplied TTS string takes priority. Otherwise the speech is "open" followed by the app
		// name.
		if (tts != null && tts.length()>0) {
			VVSDispatcher.addTTS(tts);
		} else {
			VVSDispatcher.addTTS("open");
			VVSDispatcher.addTTS(name);
		}
		
		String execName = m_Action.getStringParamValue("ExecName");
		String execPackage = m_Action.getStringParamValue("ExecPackage");
		log.info("Got name " + name + " execName " + execName + " execPackage " + execPackage);
		// Both package and class must be non-empty. If the activity is not found, the exception is
		// logged and the label search below still runs.
		if (execName != null && execPackage != null && execName.length() > 0 && execPackage.length() > 0) {
			i.setComponent(new ComponentName(execPackage, execName));
			try {
				s_Context.startActivity(i);
				UserLoggingEngine.getInstance().landingPageViewed("launch " + name);
				executed = true;
			} catch (ActivityNotFoundException ex) {
				log.info("Cannot start intent " + i);
				log.info(ex.toString());
			}
		}
		
		// if the above call failed, try looking up the app in the application manager
		if (!executed && name != null && name.length() > 0) {
			// Queries every launcher activity and compares each label with name using
			// contentEquals, which is exact and case-sensitive, so "Maps" does not match "maps".
			// The first match wins.
			PackageManager pm = s_Context.getPackageManager();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);
			log.info("Got mainIntent " + mainIntent);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List appList = pm.queryIntentActivities(mainIntent, 0);
			boolean foundIt=false;
			for (int j = 0; j < appList.size(); j++) {
				ResolveInfo ri = (ResolveInfo)appList.get(j);
				CharSequence label = ((ResolveInfo)appList.get(j)).loadLabel(pm);
				if (name.contentEquals(label)) {
					i.setComponent(new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name));
					foundIt=true;
					break;
				}
			} 
			if (foundIt) {		
				try {
					s_Context.startActivity(i);
					UserLoggingEngine.getInstance().landingPageViewed("launch " + name);
					executed = true;
				} catch (ActivityNotFoundException ex) {
					log.info("Cannot start intent " + i);
					log.info(ex.toString());
				}
			}
		}

		// If neither launch worked, a non-empty NotFoundUrl becomes an ACTION_VIEW intent for the
		// dispatcher. Otherwise null is returned and nothing is launched.
		if (!executed) {
			String backupUrl = m_Action.getStringParamValue("NotFoundUrl");
			log.info("got backup intent " + backupUrl);
			if (backupUrl != null && backupUrl.length() > 0) {
				Intent backupIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(backupUrl));
				return backupIntent;
			} else {
				return null;
			}
		} else {
			// Returns null after a direct launch, so the dispatcher does not start a second
			// activity.
			return null;
		}
	}
	
	/**
	 * Logs the label, package and class of every launcher activity, using the same query as the
	 * label search.
	 */
	private void logAvailableApplications() {
		PackageManager pm = s_Context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);
		log.info("Got mainIntent " + mainIntent);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List appList = pm.queryIntentActivities(mainIntent, 0);
		for (int i = 0; i < appList.size(); i++) {
			ResolveInfo ri = (ResolveInfo)appList.get(i);
			CharSequence label = ((ResolveInfo)appList.get(i)).loadLabel(pm);
			log.info("Found label " + label + " package " + ri.activityInfo.applicationInfo.packageName + " name " + ri.activityInfo.name);
		} 
	}
}
