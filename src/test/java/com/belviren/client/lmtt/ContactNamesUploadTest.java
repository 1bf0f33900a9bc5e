package com.belviren.client.lmtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.belviren.client.core.ApplicationAdaptor;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.settings.Settings;
import com.belviren.stubs.LMTTServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contact-name upload: LMTTServiceManager schedules LMTTService, which sends the device's
 * contact names to the LMTT server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactNamesUploadTest {

	/** The device's structured-name rows: _id, given name, family name. */
	static final List<Object[]> NAMES = new ArrayList<Object[]>();

	/** A contacts provider holding NAMES. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : NAMES) {
				cursor.addRow(row);
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Application app;

	private LMTTServerStub server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ApplicationAdaptor.getInstance().init(app);
		Settings.init(app);
		Settings.setBoolean("tos_accepted", true);
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		NAMES.clear();
		NAMES.add(new Object[] { 11, "Dana", "Whitfield" });
		NAMES.add(new Object[] { 12, "Ravi", null });
		NAMES.add(new Object[] { 13, "Ana", "O'Neil" });
		server = LMTTServerStub.start();
		SRServerDetails.setLMTTServerName(server.getHost());
	}

	@After
	public void tearDown() {
		server.stop();
		SRServerDetails.setLMTTServerName(null);
	}

	/** Runs the service the way the scheduled alarm starts it. */
	private void runScheduledUpdate() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertNotNull(alarm);
		alarms.cancel(alarm.operation);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		LMTTService service = Robolectric.buildService(LMTTService.class, intent).create().get();
		service.onHandleIntent(intent);
	}

	@Test
	public void theContactNamesReachTheServerOnce() {
		LMTTServiceManager.updateLMTTImmediately(app);
		runScheduledUpdate();
		assertEquals(Arrays.asList("Dana Whitfield", "Ravi", "Ana O'Neil"), server.getContactNames());
		assertEquals(3, LMTTDBUtil.getLMTTContacts().size());

		// within 30 minutes of the last run nothing is scheduled
		NAMES.remove(1);
		LMTTServiceManager.updateLMTT(app);
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

		// a later run sends only the change
		Settings.setLong("last_lmtt_time", 0);
		LMTTServiceManager.updateLMTTImmediately(app);
		runScheduledUpdate();
		assertEquals(Arrays.asList("Dana Whitfield", "Ana O'Neil"), server.getContactNames());
		assertTrue(server.getRequests().get(1).contains("<PIM t=\"p\"><c id=\"12\" ch=\"2\""));
	}
}
