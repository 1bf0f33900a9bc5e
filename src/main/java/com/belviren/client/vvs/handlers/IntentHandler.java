package com.belviren.client.vvs.handlers;

import android.content.Intent;
import android.net.Uri;

import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.GeoUtil;
import com.belviren.client.util.PackageUtil;
import com.belviren.client.util.StringUtils;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

import java.util.Enumeration;

/**
 * Handles generic XML processing and execution of an Android Intent.
 * 
 * 
 */
public class IntentHandler extends BaseVVSActionHandler {
	
	protected boolean ignoreTTS = false;
	
	/**
	 * Retrieves the name of the Intent using the "IntentName" parameter. Default implementation.
	 * @param action
	 * @return
	 */
	protected String getIntentName(Action action) {
		return action.getStringParamValue("IntentName");
	}
	
	/**
	 * Retrieves the argument of the Intent using the "IntentArgument" parameter. Default implementation.
	 * @param action
	 * @return
	 */
	protected String getIntentArgument(Action action) {
		return action.getStringParamValue("IntentArgument");
	}
	

	protected boolean isAnswerReadbackEnabled(){return true;};
	
	@Override
	public Intent execute(Action action,VVSDispatcher dispatcher) {
			
			String intentName = getIntentName(action);
			String intentArgument = getIntentArgument(action);

			String intentPackage = action.getStringParamValue("IntentPackage");
			String intentClass = action.getStringParamValue("IntentClass");
			String intentType = action.getStringParamValue("IntentType");
			
			if (StringUtils.isNullOrWhiteSpace(intentType)) {
				intentType = "Activity"; // Default Intent type if not specified
			}

			String tts = action.getStringParamValue("TTS");
			String[] intentComponents = StringUtils.split(intentName,'.');
			String pageId = intentComponents[intentComponents.length - 1];
			
			
				
			

			//Add tts response, by default all the TTS response will be added as textToSpeak
			if (!ignoreTTS) {
				if (tts != null && tts.length() > 0) {
					dispatcher.addTTS(tts);
				}
			}
			
			Intent intent = null;
			if (intentArgument != null && intentArgument.length() > 0) {
				Uri uri = Uri.parse(intentArgument.replace(' ', '+'));
				intent = new Intent(intentName, uri);
				int index = intentArgument.indexOf(':');
				if (index > 0) {
					pageId = pageId + '-' + intentArgument.substring(0, index);
				}
			} else {
				intent = new Intent(intentName);
			}
			
			String type = action.getStringParamValue("type");
			if (type != null && type.length() > 0) {
				pageId = pageId + '-' + type;
				intent.setType(type);
			}
			
			if (intentPackage != null && intentPackage.length() > 0 && intentClass != null && intentClass.length() > 0) {
				intent.setClassName(intentPackage, intentClass);
			}
			Enumeration keys = action.keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				if (key.startsWith("extra:")) {
					String extraName = key.substring(6);
					String extraValue = action.getStringParamValue(key);
					intent.putExtra(extraName, extraValue);
				}
			}

			// Workaround for google maps problems:
			//  google.navigation intent filter is specified in the installed android.com map app 
			//  but google.navigation:q=<query> won't match that filter
			//  scenario: "navigate to harborside health center in boston ma" -- intent's URL is formatted as google.navigation:q=harborside health center boston ma
			if (intentName.equals("android.intent.action.VIEW") && intentArgument != null
				&& intentArgument.startsWith("google.navigation:q=")
				&& !PackageUtil.isGoogleMapsInstalled(dispatcher.getContext())) {
				String query = intentArgument.substring("google.navigation:q=".length());
				intent = GeoUtil.getMapIntent(dispatcher.getContext(), query);
			} 
			if ("Broadcast".equalsIgnoreCase(intentType)) {
				dispatcher.getContext().sendBroadcast(intent);
				// Already broadcast, so nothing is returned for launching
				intent = null; 
			}
			
			UserLoggingEngine.getInstance().landingPageViewed(pageId);
			return intent;
	}
}
