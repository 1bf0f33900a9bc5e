package com.belviren.client.vvs.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belviren.client.R;

import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.contacts.ContactMatcher;
import com.belviren.client.contacts.FakeContactsProvider;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.superdialer.AutoDialActivity;
import com.belviren.client.superdialer.ContactPhoneTypeSelectActivity;
import com.belviren.client.superdialer.DialActivity;
import com.belviren.client.superdialer.SuperDialActivity;
import com.belviren.client.superdialer.items.ItemContactView;
import com.belviren.client.vlservice.response.ActionList;
import com.belviren.client.vvs.VVSDispatcher;
import com.belviren.stubs.localsearch.LocalSearchServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: call a contact. Each way SuperDialerHandler goes, from a recognised action through VVSDispatcher. */
@RunWith(RobolectricTestRunner.class)
public class SuperDialerHandlerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		new ContactMatcher(null, app, null); // takes the matches an earlier test left for its screen
		FakeContactsProvider.install();
		FakeContactsProvider.addContact(1, "Dana", "Scully", Phone.TYPE_MOBILE, "617-555-0101", Phone.TYPE_HOME, "617-555-0102");
		FakeContactsProvider.addContact(3, "Chris", "Adams", Phone.TYPE_MOBILE, "617-555-0301");
		FakeContactsProvider.addContact(4, "Chris", "Baker", Phone.TYPE_MOBILE, "617-555-0401");
	}

	/** Dispatches the action as the recognition result handler does and returns the screen started. */
	private Intent dispatch(String url) throws InterruptedException {
		new VVSDispatcher(app, null).processActionList(ActionList.createActionListFromURL(url));
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static String firstNumber(Intent intent) {
		ContactMatch contact = (ContactMatch) intent.getSerializableExtra(AutoDialActivity.EXTRA_CONTACT);
		return contact.getAllData().firstElement().address;
	}

	@Test
	public void aNameAndPhoneTypeDialAutomatically() throws Exception {
		Intent i = dispatch("action:SuperDialContact?Action=call&To=dana%20scully&PhoneType=home");
		assertEquals(AutoDialActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("617-555-0102", firstNumber(i));
	}

	@Test
	public void tappingDialNowTwiceDialsOnce() throws Exception {
		Intent i = dispatch("action:SuperDialContact?Action=call&To=dana%20scully&PhoneType=home");
		AutoDialActivity screen = Robolectric.buildActivity(AutoDialActivity.class, i).setup().get();
		View dial = screen.findViewById(R.id.btn_dial);
		dial.performClick();
		dial.performClick();
		assertEquals(DialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void oneContactWithSeveralNumbersAsksForTheNumber() throws Exception {
		Intent i = dispatch("action:SuperDialContact?Action=call&To=dana%20scully");
		assertEquals(ContactPhoneTypeSelectActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("617-555-0101", firstNumber(i));
	}

	@Test
	public void equalMatchesOpenTheContactList() throws Exception {
		Intent i = dispatch("action:SuperDialContact?Action=call&To=chris");
		assertEquals(SuperDialActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("chris", i.getStringExtra("query"));
		SuperDialActivity list = Robolectric.buildActivity(SuperDialActivity.class, i).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		for (int n = 0; n < 250 && rows.getAdapter().getCount() < 2; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(1, null, rows);
		String name = ((ItemContactView) row).getContactName();
		shadowOf(rows).performItemClick(1);
		Intent dial = shadowOf(list).getNextStartedActivity();
		assertEquals(DialActivity.class.getName(), dial.getComponent().getClassName());
		assertEquals(name.equals("Chris Baker") ? "617-555-0401" : "617-555-0301",
				dial.getStringExtra("com.belviren.client.superdialer.EXTRA_NUMBER"));
	}

	@Test
	public void theSpokenPlaceHoldsWhenThePlacesTabIsOpened() throws Exception {
		LocalSearchServer server = LocalSearchServer.start(0);
		try {
			SRServerDetails.setLocalSearchServerName(server.getHost());
			Intent i = dispatch("action:SuperDialContact?Action=call&To=pizza&Location=cambridge");
			SuperDialActivity screen = Robolectric.buildActivity(SuperDialActivity.class, i).setup().get();
			screen.findViewById(R.id.tab_1).performClick();
			ListView rows = (ListView) screen.findViewById(R.id.list_view);
			for (int n = 0; n < 250 && rows.getAdapter().getCount() < 2; n++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// the one listing in Cambridge, the web search row and the providers footer
			assertEquals(3, rows.getAdapter().getCount());
			View row = rows.getAdapter().getView(0, null, rows);
			assertEquals("Pinocchio's Pizza", ((TextView) row.findViewById(R.id.text_business_name)).getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void redialCallsTheLastNumberDialled() throws Exception {
		FakeContactsProvider.addOutgoingCall("617-555 0301", System.currentTimeMillis());
		Intent i = dispatch("action:DialPage?Action=redial");
		assertNotNull(i);
		assertEquals(DialActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("6175550301", i.getStringExtra("com.belviren.client.superdialer.EXTRA_NUMBER"));
	}
}
