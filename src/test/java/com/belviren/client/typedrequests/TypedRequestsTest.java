package com.belviren.client.typedrequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.belviren.client.Microphone;
import com.belviren.client.contacts.FakeContactsProvider;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.settings.Settings;
import com.belviren.client.superdialer.SuperDialActivity;
import com.belviren.client.typedrequests.provider.BelvirenSuggestionProvider;
import com.belviren.stubs.SuggestServerStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The search box of the typed requests: its suggestions, and Go. */
@RunWith(RobolectricTestRunner.class)
public class TypedRequestsTest {

	private SuggestServerStub server;

	@Before
	public void setUp() throws Exception {
		Settings.setBoolean("tos_accepted", true);
		FakeContactsProvider.install();
		FakeContactsProvider.addContact(1, "Carol", "Jones", Phone.TYPE_MOBILE, "617-555-0101");
		server = SuggestServerStub.start();
		SRServerDetails.setSuggestServerName(server.getHost());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The search box's rows for a typed query: the first text of each, best first. */
	private static List<String> suggestionsFor(String query) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				BelvirenSuggestionProvider.CONTENT_URI, null, null, new String[] { query }, null);
		// the providers' answers reach the cursor on the main thread
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			rows.add(c.getString(c.getColumnIndex("suggest_text_1")));
		}
		c.close();
		return rows;
	}

	@Test
	public void aTypedQueryShowsTheServersSuggestionsAndTheMatchingContacts() {
		List<String> rows = suggestionsFor("ca");
		assertEquals(List.of("ca"), server.getQueries());
		// the server's "call ${contact}", as typed and with the recent contact filled in, then the
		// address book's contact, then the web search of the words
		assertTrue(rows.toString(), rows.containsAll(List.of("call <person>", "call Carol Jones", "Carol Jones", "ca")));
		assertEquals("call <person>", rows.get(0));
		assertEquals("ca", rows.get(rows.size() - 1));
	}

	@Test
	public void goRunsTheServersBestSuggestion() throws Exception {
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent go = new Intent(Intent.ACTION_SEARCH);
		go.putExtra(SearchManager.QUERY, "find pizza");
		go.putExtra(SearchManager.USER_QUERY, "find pizza");
		Robolectric.buildActivity(BelvirenSearchActivity.class, go).setup();
		Intent execute = app.getNextStartedActivity();
		assertEquals(ExecuteSearchActivity.class.getName(), execute.getComponent().getClassName());

		Robolectric.buildActivity(ExecuteSearchActivity.class, execute).setup();
		final Intent[] started = new Intent[1];
		assertTrue(Microphone.runUntil(() -> (started[0] = app.getNextStartedActivity()) != null));
		// "find ${text}" outscores the plain web search of the words: a local search for pizza
		assertEquals(SuperDialActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("pizza", started[0].getStringExtra("query"));
	}
}
