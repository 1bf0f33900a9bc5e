package com.belviren.client.typedrequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.belviren.client.contacts.FakeContactsProvider;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.settings.Settings;
import com.belviren.client.typedrequests.provider.BelvirenSuggestionProvider;
import com.belviren.stubs.SuggestServerStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TypedRequestsTest {

	private SuggestServerStub server;

	@Before
	public void setUp() throws Exception {
		Settings.init(RuntimeEnvironment.getApplication());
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
}
