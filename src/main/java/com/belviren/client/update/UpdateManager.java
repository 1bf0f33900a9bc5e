package com.belviren.client.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belviren.client.R;
import com.belviren.client.settings.Settings;

/**
 * Class to manage the update configurations. The update info
 * is stored in an XML string in the settings. When an update is available,
 * a notification pointing to the download URL is shown.
 *
 */
public class UpdateManager {

	/**
	 * Set the update XML and perform the update check
	 * @param updateXML
	 */
	public static void saveNewUpdateXML(String updateXML, Context prefsActivity) {
		// Stored first so the no-argument performUpdateCheck can re-read the same XML later.
		Settings.setString("update_info_xml", updateXML);
		performUpdateCheck(updateXML, prefsActivity);
	}

	/**
	 * Check for a stored update. Look at what is in the settings and, if an
	 * update is available, show a notification asking the user to update.
	 */
	public static void performUpdateCheck(Context context) {
		String updateXML = Settings.getString("update_info_xml", "");
		// An empty string means nothing was stored, so no check is made.
		if (updateXML != null && updateXML.length() > 0) {
			performUpdateCheck(updateXML, context);
		}
	}
	
	/**
	 * Perform an update check and decide what to do, if anything
	 * @param updateXML the XML string defining an available update
	 */
	protected static void performUpdateCheck(String updateXML, Context context) {
		// Any exception from parsing or from building the notification is swallowed, so malformed
		// XML shows nothing.
		try {
			UpdateInfo2 updateinfo = new UpdateInfo2(updateXML);
			// Only the latest version is compared here; required version and dismissed are not
			// consulted.
			if (updateinfo.isUpdateAvailable()) {
				showUpdateNotification(updateinfo.getBannerText(), updateinfo.getMessage(), updateinfo.getButtonText(), updateinfo.getDownloadUrl(), context);
			}
		}
		catch (Exception ex) {
			
		}
	}
	
	/**
	 * Show a notification for an available update
	 * @param bannerText the text to show in the notification banner
	 * @param messageText the title of the expanded notification
	 * @param buttonText the text of the expanded notification
	 * @param downloadURL the update URL
	 * @param context the context
	 */
	protected static void showUpdateNotification(String bannerText, String messageText, String buttonText, String downloadURL, Context context) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Context appcontext = context.getApplicationContext();
		Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL));
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		Notification n = new Notification.Builder(appcontext).setSmallIcon(R.drawable.stat_belviren_icon).setTicker(bannerText)
				.setWhen(System.currentTimeMillis()).setContentTitle(messageText).setContentText(buttonText).setContentIntent(contentIntent).build();
		// The notification is removed once the user taps it.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		// The id is random in [0, 40000), so a new notification usually does not replace an
		// earlier one. A collision replaces it.
		int notificationId = (int)(Math.random() * 40000);
		nm.notify(notificationId, n);
	}
}
