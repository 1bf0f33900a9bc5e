package com.belviren.client.lmtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.recognizer.SoftwareMeta;
import com.belviren.client.settings.Settings;
import com.belviren.client.tos.TermsOfServiceManager;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.SimpleHttpClient;
import com.belviren.client.util.StringUtils;

import java.util.Vector;

public class LMTTServiceManager {
	private static final long MIN_LMTT_INTERVAL_MS = 1800000; // make sure at least 30 mins pass between LMTT updates
	private static final long RETRY_WAIT_TIME = 120000;
	static final int RETRY_MAX_TRIES = 4;

	/**
	 * True within 30 minutes of last_lmtt_time. That time is stamped when an update is scheduled,
	 * not when it succeeds.
	 */
	static boolean hasBeenRecentSuccessfulLMTTUpdate() {
		long lastLMTTTime = Settings.getLong("last_lmtt_time", 0);
		long currentTime = System.currentTimeMillis();
		return (currentTime-lastLMTTTime < MIN_LMTT_INTERVAL_MS);
	}
	
	static void notifySuccessfulLMTTUpdate() {
	}
	
	enum LMTTStatus {
		Success,
		RequiresFullResync,
		Error,
	}
	
	/**
	 * Skips the terms and interval checks, and runs at once.
	 */
	public static void notifyLanguageChanged(Context context) {
		updateLMTTDelayed(0, 0, LMTTService.ACTION_LANGUAGE_CHANGED, context);
	}
	
	public static void updateLMTT(Context context) {
		updateLMTT(context, LMTT_WAIT_DELAY_MS);
	}
	
	public static void updateLMTTImmediately(Context context) {
		updateLMTT(context, 0L);
	}
	
	private static void updateLMTT(Context context, long waitTime) {
		if (!TermsOfServiceManager.isTOSAccepted()) {
			// we haven't even agreed to send our data through our server.
			return;
		}
		if (hasBeenRecentSuccessfulLMTTUpdate()) {
			// an update was already scheduled within the minimum interval.
			return;
		}
		// Stamped before scheduling, so calls in the next 30 minutes are dropped even if this run
		// later fails.
		Settings.setLong("last_lmtt_time", System.currentTimeMillis());
		
		updateLMTTDelayed(waitTime, 0, LMTTService.ACTION_UPDATE_ALL, context);
	}
	
	/**
	 * Skips the terms and interval checks.
	 */
	public static void updateLMTTForceResync(Context context) {
		updateLMTTDelayed(0, 0, LMTTService.ACTION_UPDATE_ALL_FORCE_FULL_RESYNC, context);
	}
	
	static void retryFailedLMTT(int retryNum, Context context) {
		// Retry numbers 0, 1 and 2 wait 0, 2 and 4 minutes. Retry number 3 schedules nothing, so
		// there are at most three retries.
		long delay = RETRY_WAIT_TIME * retryNum;
		retryNum++;
		if (retryNum < RETRY_MAX_TRIES) {
			updateLMTTDelayed(delay, retryNum, LMTTService.ACTION_UPDATE_ALL, context);
		}
	}
	
	/**
	 * Same-action schedules share one PendingIntent (request code 0), so a new alarm replaces a
	 * pending one and FLAG_UPDATE_CURRENT refreshes its extras.
	 */
	static void updateLMTTDelayed(long delay, int retryNum, String action, Context context) {
		Intent intent = new Intent(action);
		ComponentName cn = new ComponentName(context, LMTTService.class);
		intent.setComponent(cn);
		intent.putExtra(LMTTService.EXTRA_RETRY_NUM, retryNum);
		AlarmManager am = (AlarmManager)(context.getSystemService(Context.ALARM_SERVICE));
		PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long now = System.currentTimeMillis();
		// An RTC alarm does not wake the device; it fires once the device is next awake.
		am.set(AlarmManager.RTC, now + delay, pi);
	}

	static LMTTStatus sendLMTTRequest(Vector<LMTTContact> itemsToSend, boolean isBulkUpdate, int totalDeviceContacts) {
		String LMTTURL = SRServerDetails.getLMTTURL().url;
		String XMLToSend = generateXML(itemsToSend, isBulkUpdate);
		
		String responseXML = SimpleHttpClient.getInstance().postXMLRequest(LMTTURL, XMLToSend, true);
		LMTTStatus status = LMTTStatus.Error;
		// A blank or whitespace-only response counts as a connection failure and yields Error.
		if (!StringUtils.isNullOrWhiteSpace(responseXML)) {
			status = handleResponse(responseXML, totalDeviceContacts);
			if (status != LMTTStatus.Success)
				UserLoggingEngine.getInstance().helpPageViewed("lmtt-failed-" + status.toString().toLowerCase());
		} else {
			// the send of the request failed for whatever reason (probably network)
			UserLoggingEngine.getInstance().helpPageViewed("lmtt-failed-connection");
		}
		return status;
	}
	
	static LMTTStatus sendLanguageUpdatedLMTTRequest() {
		String LMTTURL = SRServerDetails.getLMTTURL().url;
		// Sends an empty partial list. Any non-blank reply counts as success.
		String XMLToSend = generateXML(new Vector<LMTTContact>(), false);
		
		String responseXML = SimpleHttpClient.getInstance().postXMLRequest(LMTTURL, XMLToSend, false);
		LMTTStatus status = LMTTStatus.Error;
		if (!StringUtils.isNullOrWhiteSpace(responseXML)) {
			status = LMTTStatus.Success;
		}
		return status;
	}

	private static String generateXML(Vector<LMTTContact> itemsToSend, boolean isBulkUpdate) {
			// Capacity is only a hint: 50 items start at 1000 characters.
			StringBuffer sb = new StringBuffer(itemsToSend.size() * 20);
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

			sb.append("<LMTT AppID=\"");
			sb.append(SoftwareMeta.getInstance().getAppId());
			sb.append("\" FieldID=\"");
			sb.append("vp_main");
			sb.append("\">");

			// "w" marks a whole-list upload, and "p" a partial one.
			if (isBulkUpdate)
				sb.append("<PIM t=\"w\">");
			else
				sb.append("<PIM t=\"p\">");

			int num = 0;
			for(LMTTItem item : itemsToSend) {
				String s = item.getXML();
				sb.append(s);
				
				++num;
				if (num % 10 == 0)
					try {Thread.sleep(10);} catch (Exception e) {}
			}
			
			sb.append("</PIM></LMTT>");

			return sb.toString();
		}

	/**
	 * Expects <check count="N"/>, where N must equal the device contact count: 120 against 118
	 * gives RequiresFullResync. A missing tag or non-numeric N yields Error.
	 */
	protected static LMTTStatus handleResponse(String responseXML, int totalDeviceContacts) {
		try {
			int si = responseXML.indexOf("<check count=\"");
			if (si != -1) {
				String tag = responseXML.substring(si + "<check count=\"".length());
				int ei = tag.indexOf("\"/>");
				if (ei != -1) {
					String val = tag.substring(0, ei);
					int numContactsOnServer = Integer.parseInt(val);
					if (numContactsOnServer != totalDeviceContacts) {
						return LMTTStatus.RequiresFullResync;
					}
					return LMTTStatus.Success;
				}
			}
		} catch (Throwable t) {
			// malformed response from the server; treated as an error below.
		}
		return LMTTStatus.Error;
	}

	/**
	 * Default delay for updateLMTT is 2 minutes.
	 */
	static final long LMTT_WAIT_DELAY_MS = 120000;
}
