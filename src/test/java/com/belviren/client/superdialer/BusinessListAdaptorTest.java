package com.belviren.client.superdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.localsearch.service.LocalSearchListing;
import com.belviren.client.localsearch.service.LocalSearchServiceManager;
import com.belviren.client.location.LocationUtils;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.settings.Settings;
import com.belviren.client.superdialer.items.ItemFooterView;
import com.belviren.stubs.localsearch.LocalSearchServer;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BusinessListAdaptorTest implements BusinessListAdaptor.BusinessAdaptorListener {

	private LocalSearchServer server;
	private Vector<LocalSearchListing> results;
	private LocalSearchListing called;
	private LocalSearchListing opened;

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

	public void onBusinessListingsUpdated(Vector<LocalSearchListing> data, boolean searching) {
		if (!searching) {
			results = data;
		}
	}

	public void onBusinessListingClickedForCall(LocalSearchListing listing) {
		called = listing;
	}

	public void onBusinessListingClickedForDetails(LocalSearchListing listing) {
		opened = listing;
	}

	@Test
	public void aSearchListsTheBusinessesAndTheirCallAndDetailsReachTheScreen() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		BusinessListAdaptor adaptor = new BusinessListAdaptor(activity, new LocalSearchServiceManager(), this);
		adaptor.executeSearch("pizza", "Boston", null);
		for (int i = 0; i < 200 && results == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(results);

		// two listings, the web search row and the providers footer
		assertEquals(4, adaptor.getCount());
		View row = adaptor.getView(0, null, list);
		assertEquals("Regina Pizzeria", ((TextView) row.findViewById(R.id.text_business_name)).getText().toString());
		assertEquals("11 Thacher St, Boston, MA 02113", ((TextView) row.findViewById(R.id.text_business_details)).getText().toString());
		assertEquals("0.4 mi", ((TextView) row.findViewById(R.id.text_sponsored)).getText().toString());
		ItemFooterView footer = (ItemFooterView) adaptor.getView(3, null, list);
		assertEquals("Powered by Stand-in Listings", footer.getTextView().getText().toString());

		row.findViewById(R.id.image_info).performClick();
		assertEquals("617-555-0110", called.getPhoneNumber());

		adaptor.onItemClick(list, null, 1, 1);
		assertEquals("Santarpio's Pizza", opened.getName());
		assertTrue(opened.isSponsored());
	}

	@Test
	public void anAnswerToASearchResetMeanwhileLeavesThePrompt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BusinessListAdaptor adaptor = new BusinessListAdaptor(activity, new LocalSearchServiceManager(), this);
		shadowOf(Looper.getMainLooper()).idle();
		adaptor.executeSearch("pizza", "Boston", null);
		// the user types on in the people tab before the answer comes
		adaptor.resetSearch("pizza place", "Boston");
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// the prompt row, not the listings for "pizza"
		assertEquals(1, adaptor.getCount());
		assertNull(results);
	}

	@Test
	public void resultsFromTheSearchThreadChangeTheListOnlyOnTheUiThread() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BusinessListAdaptor adaptor = new BusinessListAdaptor(activity, new LocalSearchServiceManager(), this);
		Vector<LocalSearchListing> none = new Vector<LocalSearchListing>();
		Thread search = new Thread(() -> adaptor.onRequestComplete(true, none));
		search.start();
		search.join();
		// a layout pass now must find the rows the list was last told of: the prompt
		assertEquals(1, adaptor.getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// "No results" and the web search row
		assertEquals(2, adaptor.getCount());
	}
}
