package com.belviren.client.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belviren.client.settings.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The update check at start: a saved update document naming a newer version gives a notice that
 * opens the download page. The application of the manifest is created first, as it sets the
 * running version.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private void check(String latest) {
		Settings.setString("update_info_xml", "<update><client-version latest=\"" + latest + "\" min-required=\"1.0\"/>"
				+ "<message>Belviren update</message><client-download-url>http://download.example/app</client-download-url>"
				+ "<banner-text>A new version is out</banner-text><button-text>Update now</button-text></update>");
		UpdateManager.performUpdateCheck(app);
	}

	@Test
	public void aNewerVersionIsAnnounced() {
		check("9.0.0.1");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Belviren update", shadowOf(n).getContentTitle().toString());
		assertEquals("Update now", shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("http://download.example/app", open.getDataString());
	}

	@Test
	public void theRunningVersionIsNotAnnounced() {
		check("2.0.2.88482");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}
}
