package com.belviren.client.localsearch.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belviren.client.location.LocationUtils;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.settings.Settings;
import com.belviren.stubs.localsearch.LocalSearchServer;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalSearchServiceManagerTest {

	private LocalSearchServer server;
	private final LocalSearchServiceManager manager = new LocalSearchServiceManager();
	private final LocalSearchListingCache cache = new LocalSearchListingCache();

	@Before
	public void setUp() throws Exception {
		Settings.init(RuntimeEnvironment.getApplication());
		LocationUtils.initialize(RuntimeEnvironment.getApplication());
		server = LocalSearchServer.start(0);
		SRServerDetails.setLocalSearchServerName(server.getHost());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The listener's answer: success, then the listings. */
	private static class Answer implements LocalSearchRequestListener {
		final CountDownLatch done = new CountDownLatch(1);
		boolean success;
		Vector<LocalSearchListing> items;

		public void onRequestComplete(boolean success, Vector<LocalSearchListing> items) {
			this.success = success;
			this.items = items;
			done.countDown();
		}

		Answer await() throws InterruptedException {
			assertTrue(done.await(10, TimeUnit.SECONDS));
			return this;
		}
	}

	@Test
	public void aSearchListsTheBusinessesOfThatPlaceNearestFirstAndDetailsFillThemIn() throws Exception {
		Answer a = new Answer();
		manager.sendSearchRequest("pizza", "Boston", a);
		a.await();
		assertTrue(a.success);
		assertEquals(2, a.items.size());
		LocalSearchListing regina = a.items.get(0);
		assertEquals("Regina Pizzeria", regina.getName());
		assertEquals("617-555-0110", regina.getPhoneNumber());
		assertEquals("11 Thacher St, Boston, MA 02113", regina.getFullAddress());
		assertEquals("0.4 mi", regina.getDistanceString());
		assertEquals("Santarpio's Pizza", a.items.get(1).getName());
		assertTrue(a.items.get(1).isSponsored());
		// a brief listing: no reviews or web address yet
		assertTrue(regina.hasReviews());
		assertEquals(0, regina.getReviews().size());
		assertTrue(regina.areMoreDetailsAvailable("Url"));
		assertSame(regina, cache.get("ls-1"));

		Answer d = new Answer();
		manager.sendMoreDetailsRequest(regina, d);
		d.await();
		LocalSearchListing full = d.items.get(0);
		assertEquals("www.example.com/regina", full.getString("Url"));
		assertEquals(2, full.getReviews().size());
		assertEquals("Pat", full.getReviews().get(0).getAuthor());
		assertFalse(full.areMoreDetailsAvailable("ImgUrl"));
		assertSame(full, cache.get("ls-1"));
	}

	@Test
	public void withNoPlaceSpokenTheSearchIsNearThePhone() throws Exception {
		// the phone is in San Francisco, as the developer settings' location override puts it
		Settings.setBoolean("location.override.enabled", true);
		Settings.setString("location.override.preset", "1");
		LocationUtils.initialize(RuntimeEnvironment.getApplication());
		Answer a = new Answer();
		manager.sendSearchRequest("taxis", null, a);
		a.await();
		assertEquals(1, a.items.size());
		assertEquals("Yellow Cab Cooperative", a.items.get(0).getName());
	}

	@Test
	public void anUnreachableServiceFailsTheSearch() throws Exception {
		server.stop();
		Answer a = new Answer();
		manager.sendSearchRequest("pizza", "Boston", a);
		a.await();
		assertFalse(a.success);
		assertNull(a.items);
	}

	@Test
	public void anAuditLogReachesTheService() throws Exception {
		manager.sendAuditLogRequest("LocalSearch", "t-9", "Displayed");
		for (int i = 0; i < 100 && server.getReports().isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, server.getReports().size());
		String report = server.getReports().get(0);
		assertTrue(report, report.contains("<AuditLogRequest><RequestType>LocalSearch</RequestType><TrackingID>t-9</TrackingID><Action>Displayed</Action>"));
	}
}
