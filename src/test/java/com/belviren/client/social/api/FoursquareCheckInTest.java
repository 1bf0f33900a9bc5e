package com.belviren.client.social.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belviren.client.settings.Settings;
import com.belviren.stubs.social.FoursquareServer;
import com.belviren.stubs.social.SocialNetwork;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Foursquare: signing in on its page in the login screen's web view, then checking in. */
@RunWith(RobolectricTestRunner.class)
public class FoursquareCheckInTest {

	private FoursquareServer server;

	/** What the network reported, as "event success error". */
	private final List<String> heard = new ArrayList<String>();

	private final FoursquareAPIV2 foursquare = new FoursquareAPIV2(new FoursquareAPIV2.FoursquareCallback() {
		public void onLoginResult(boolean success, Hashtable hash) {
			heard.add("login " + success + " " + hash.get("error"));
		}

		public void onCheckinResult(boolean success, Hashtable hash) {
			heard.add("checkin " + success + " " + hash.get("error"));
		}
	});

	@Before
	public void setUp() throws Exception {
		server = FoursquareServer.start(0);
		server.setAccount("dana", "secret", "Dana", "Park");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Starts the login screen as the network does, lets the web view's client see where the page
	 * sends the browser (the sign-in form sent with the password, or the given address), and hands
	 * the screen's result back to the network.
	 */
	private void signIn(String password, String sentOnTo) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(foursquare.login(host));
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		FourSquareLoginActivity login = Robolectric.buildActivity(FourSquareLoginActivity.class, started.intent).setup().get();
		WebView page = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		if (sentOnTo == null) {
			HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
			form.setInstanceFollowRedirects(false);
			form.setDoOutput(true);
			try (OutputStream out = form.getOutputStream()) {
				out.write(("username=dana&password=" + password).getBytes(StandardCharsets.UTF_8));
			}
			sentOnTo = form.getHeaderField("Location");
		}
		if (sentOnTo != null) {
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, sentOnTo);
		} else {
			login.onBackPressed();
		}
		foursquare.authorizeCallback(started.requestCode, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	@Test
	public void theTokenFromTheSignInPageChecksIn() throws Exception {
		signIn("secret", null);
		foursquare.shout("At Regina Pizzeria");

		assertEquals("[login true null, checkin true null]", heard.toString());
		assertEquals("Dana Park", Settings.getString("foursquare_account_name", null));
		assertEquals(SocialNetwork.PICTURE_URL, Settings.getString("foursquare_picture_url", null));
		assertEquals("[At Regina Pizzeria]", server.getShouts().toString());
	}

	@Test
	public void aRefusedOrCancelledSignInLeavesNoTokenToCheckInWith() throws Exception {
		signIn(null, FoursquareAPIV2.CALLBACK_URL + "#error=access_denied");
		assertFalse(Settings.getBoolean("foursquare_account", false));
		signIn("guess", null); // the page shows its error; the user goes Back
		foursquare.shout("At Regina Pizzeria");

		assertEquals("login false cancelled", heard.get(0));
		assertEquals("checkin false", heard.get(1).substring(0, 13));
		assertFalse(Settings.getBoolean("foursquare_account", false));
		assertTrue(server.getShouts().isEmpty());
	}
}
