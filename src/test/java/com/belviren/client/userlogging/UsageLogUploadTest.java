package com.belviren.client.userlogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belviren.client.core.ApplicationAdaptor;
import com.belviren.client.location.LocationUtils;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.settings.Settings;
import com.belviren.stubs.EventLogServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * Usage logging: a landing page viewed becomes an event that UALService sends to the event-log
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsageLogUploadTest {

	private Application app;

	private EventLogServerStub server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ApplicationAdaptor.getInstance().init(app);
		Settings.init(app);
		LocationUtils.initialize(app);
		// events that earlier tests in this JVM logged are not this test's
		EventLoggingEngine.getInstance().flushEventLogRecord();
		server = EventLogServerStub.start();
		SRServerDetails.setEventLogServerName(server.getHost());
	}

	@After
	public void tearDown() {
		server.stop();
		SRServerDetails.setEventLogServerName(null);
	}

	@Test
	public void aViewedPageReachesTheEventLog() {
		UserLoggingEngine.getInstance().landingPageViewed("vp_dial");
		UserLoggingEngine.getInstance().landingPageViewed("vp_messaging");

		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UALService.class.getName(), start.getComponent().getClassName());
		// the service would wait for more events first
		start.putExtra(UALService.EXTRA_SKIP_INITIAL_DELAY, true);
		Robolectric.buildService(UALService.class, start).create().get().onHandleIntent(start);

		// (pages other tests in this run viewed may go in the same upload)
		assertTrue(server.getEventSubtypes().contains("landing-page-viewed"));
		assertTrue(server.getRequests().get(0).contains("<page id=\"vp_dial\"/>"));
		assertTrue(server.getRequests().get(0).contains("<page id=\"vp_messaging\"/>"));
		// the next start finds nothing left to send
		Intent again = shadowOf(app).getNextStartedService();
		Robolectric.buildService(UALService.class, again).create().get().onHandleIntent(again);
		assertEquals(1, server.getRequests().size());
	}
}
