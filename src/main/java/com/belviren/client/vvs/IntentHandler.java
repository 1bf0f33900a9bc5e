/*
 * Builds an arbitrary Android intent from an action's parameters. The intent name becomes the
 * action string, an optional argument becomes the data URI, each parameter whose key starts with
 * "extra:" becomes a string extra, and an optional type sets the MIME type. It also queues
 * optional speech and logs a landing-page category built from the same parameters.
 */
package com.belviren.client.vvs;

import android.content.Intent;
import android.net.Uri;

import com.belviren.client.core.logging.Logger;
import com.belviren.client.core.util.StringUtils;
import com.belviren.client.userlogging.UserLoggingEngine;

import java.util.Enumeration;

public class IntentHandler extends VVSAction
{
	private static Logger log = Logger.getLogger(IntentHandler.class);	
	
	public Intent execute() {
		String intentName = m_Action.getStringParamValue("IntentName");
		log.info("got intentName " + intentName);
		// The category starts as the last dot-separated segment, for example
		// "android.intent.action.VIEW" gives "VIEW".
		String[] components = StringUtils.split(intentName, '.');
		String category = components[components.length - 1];
		String tts = m_Action.getStringParamValue("TTS");
		if (tts != null && tts.length()>0) {
			VVSDispatcher.addTTS(tts);
		}
		
		String intentArgument = m_Action.getStringParamValue("IntentArgument");
		log.info("Using intentArgument " + intentArgument);
		
		
		Intent intent;
		
		if (intentArgument != null && intentArgument.length() > 0) {
			// Spaces become '+' before parsing. The URI scheme is then appended to the category,
			// so "geo:0,0?q=coffee shop" yields "VIEW-geo". colonIndex > 0 requires a non-empty
			// scheme.
			intent = new Intent(intentName, Uri.parse(intentArgument.replace(' ', '+')));
			
			int colonIndex = intentArgument.indexOf(':');
			if (colonIndex>0) {
				category = category + "-" + intentArgument.substring(0,colonIndex);
			}
		} else {
			intent = new Intent(intentName);
		}
		
		Enumeration e = m_Action.keys();			
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			// "extra:" is six characters, so substring(6) strips it; for example "extra:query"
			// becomes an extra named "query".
			if (key.startsWith("extra:")) {
				String extraName = key.substring(6);				
				String extraValue = m_Action.getStringParamValue(key);
				log.info("Adding Extra " + extraName + " " + extraValue);
				intent.putExtra(extraName, extraValue);
			}
		}
		
		String type = m_Action.getStringParamValue("type");
		// The type is appended after any scheme; for example SEND with "text/plain" gives
		// "SEND-text/plain".
		if (type != null && type.length() > 0) {
			category = category + "-" + type;
			intent.setType(type);
		}
		
		UserLoggingEngine.getInstance().landingPageViewed(category);
		return intent;
	}	
}
