package com.belviren.client.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.belviren.client.contacts.mru.MRUDatabaseStore;
import com.belviren.client.core.ApplicationAdaptor;
import com.belviren.client.mru.MRU;
import com.belviren.client.settings.Settings;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactMatcherTest {

	private final Vector<ContactMatch> autoActions = new Vector<ContactMatch>();

	@Before
	public void setUp() {
		Settings.init(RuntimeEnvironment.getApplication());
		ApplicationAdaptor.getInstance().init(RuntimeEnvironment.getApplication());
		RuntimeEnvironment.getApplication().deleteDatabase("MRU");
		MRU.setMRUStoreImpl(MRUDatabaseStore.class); // as CoreInitializer sets it
		FakeContactsProvider.install();
		FakeContactsProvider.addContact(1, "Dana", "Scully", Phone.TYPE_MOBILE, "617-555-0101", Phone.TYPE_HOME, "617-555-0102");
		FakeContactsProvider.addContact(2, "Jordan", "Dane", Phone.TYPE_WORK, "617-555-0201");
		FakeContactsProvider.addContact(3, "Chris", "Adams", Phone.TYPE_MOBILE, "617-555-0301");
		FakeContactsProvider.addContact(4, "Chris", "Baker", Phone.TYPE_MOBILE, "617-555-0401");
	}

	private ContactMatcher matcher(int[] phoneTypes) {
		ContactMatcher m = new ContactMatcher(new ContactMatchListener() {
			public void onAutoAction(ContactMatch match) {
				autoActions.add(match);
			}
			public void onContactMatchingFinished(Vector<ContactMatch> matches) {
			}
			public void onContactMatchResultsUpdated(Vector<ContactMatch> matches) {
			}
		}, RuntimeEnvironment.getApplication());
		m.setAutoActionType(ContactMatcher.TYPE_AUTO_ACTION_IF_CONFIDENT);
		m.initialize(ContactMatcher.ACTION_CALL, phoneTypes, null, null);
		m.setSynchronous(true);
		return m;
	}

	@Test
	public void aPartialFirstNameRanksAboveTheSameLettersLaterInAName() {
		ContactMatcher m = matcher(null);
		ContactMatch best = m.startSearch("dan", 100f);
		assertEquals("Dana Scully", best.primaryDisplayName);
		assertEquals(2, m.getNumContacts());
		assertEquals("Jordan Dane", m.getSortedContacts().get(1).primaryDisplayName);
		// two numbers with no type asked for: no auto action, the mobile one is first
		assertTrue(autoActions.isEmpty());
		assertEquals("617-555-0101", best.getAllData().firstElement().address);
	}

	@Test
	public void aRequestedPhoneTypeGoesFirstAndIsDialledAutomatically() {
		ContactMatcher m = matcher(new int[] { Phone.TYPE_HOME });
		m.startSearch("dana scully", 100f);
		assertEquals(1, autoActions.size());
		ContactData first = autoActions.get(0).getAllData().firstElement();
		assertEquals("617-555-0102", first.address);
		assertEquals(Phone.TYPE_HOME, first.type);
	}

	@Test
	public void equalNamesWaitForTheUserUntilOneWasCalledBeforeEvenAfterARestart() {
		ContactMatcher m = matcher(null);
		m.startSearch("chris", 100f);
		assertEquals(2, m.getNumContacts());
		assertTrue(autoActions.isEmpty());

		ContactMatcher.notifyContactUsed(4, "617-555-0401", "call");
		MRU.setMRUStoreImpl(MRUDatabaseStore.class); // the next MRU reads the counts back from the database
		m = matcher(null);
		m.startSearch("chris", 100f);
		assertEquals(1, autoActions.size());
		assertEquals("Chris Baker", autoActions.get(0).primaryDisplayName);
	}

	@Test
	public void aTypedNumberWithAParenthesisMatchesNothing() {
		ContactMatcher m = matcher(null);
		assertNull(m.startSearch("(617", 100f));
		assertEquals(0, m.getNumContacts());
	}

	@Test
	public void aNameNoContactHasMatchesNothing() {
		ContactMatcher m = matcher(null);
		assertNull(m.startSearch("zebediah", 100f));
		assertEquals(0, m.getNumContacts());
		assertTrue(autoActions.isEmpty());
	}

	@Test
	public void aMatcherTakingPersistedMatchesGetsTheResultsOfItsOwnSearch() {
		ContactMatcher first = matcher(null);
		first.startSearch("chris", 100f);
		first.persistMatches();
		ContactMatcher second = matcher(new int[] { Phone.TYPE_HOME });
		assertTrue(second.usingPersistedContacts());
		second.startSearch("dana scully", 100f);
		assertEquals(1, autoActions.size());
		assertEquals("617-555-0102", autoActions.get(0).getAllData().firstElement().address);
	}
}
