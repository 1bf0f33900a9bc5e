package com.belviren.client.social.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.belviren.client.settings.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.belviren.stubs.social.SocialNetwork;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialAPITest {

	/** What the networks reported, as "event result [text]". */
	private final List<String> heard = new ArrayList<String>();

	private final TwitterAPI.TwitterCallback twitterCallback = new TwitterAPI.TwitterCallback() {
		public void onLoginComplete(int result, boolean success, String errMessage) {
			heard.add("login " + result);
		}

		public void onVerifyComplete(int result, String errMessage) {
			heard.add("verify " + result);
		}

		public void onBelvirenFriendshipExists(int result, boolean exists, String errMessage) {
		}

		public void onFollowBelvirenComplete(int result, String errMessage) {
		}

		public void onUpdateComplete(int result, String errMessage) {
			heard.add("update " + result);
		}
	};

	/** The values of the last Facebook method answered. */
	private Bundle answered;

	private final FacebookAPI.FacebookAPICallback facebookCallback = new FacebookAPI.FacebookAPICallback() {
		public void onFacebookAPILogin(FacebookAPI api, int responseType, Bundle params) {
			heard.add("login " + responseType);
		}

		public void onFacebookAPIMethod(FacebookAPI api, int responseType, String method, Bundle params) {
			heard.add(method + " " + responseType + " " + params.getString("id"));
			answered = params;
		}
	};

	@Before
	public void setUp() {
		Settings.init(RuntimeEnvironment.getApplication());
		SocialNetwork.TWITTER.reset();
		SocialNetwork.FACEBOOK.reset();
	}

	@Test
	public void statusUpdateIsPostedWhileLoggedInAndRefusedAfterLogout() {
		SocialNetwork.TWITTER.setAccount("dana", "secret", "Dana Park");
		TwitterAPI twitter = new TwitterAPI(twitterCallback);
		twitter.loginUserPW("dana", "secret");
		twitter.verifyCredentials();
		assertTrue(twitter.isLoggedIn());
		assertEquals("Dana Park", Settings.getString("twitter_account_name", null));
		assertEquals(SocialNetwork.PICTURE_URL, Settings.getString("twitter_picture_url", null));

		twitter.updateStatus("Stuck in traffic");
		twitter.resetSettings(); // logging out in settings
		assertFalse(twitter.isLoggedIn());
		twitter.updateStatus("Home now");

		assertEquals("[login 0, verify 0, update 0, update 1]", heard.toString());
		assertEquals(1, SocialNetwork.TWITTER.posts().size());
		assertEquals("Stuck in traffic", SocialNetwork.TWITTER.posts().get(0).text);
	}

	@Test
	public void onlyTheRunsAccountCanLogIn() {
		SocialNetwork.TWITTER.setAccount("dana", "secret", "Dana Park");
		new TwitterAPI(twitterCallback).loginUserPW("dana", "guess");
		FacebookAPI facebook = new FacebookAPI(facebookCallback);
		facebook.login(Robolectric.buildActivity(Activity.class).get()); // no Facebook account set

		assertEquals("[login 1, login 902]", heard.toString());
		assertFalse(Settings.getBoolean("twitter_account", false));
		assertFalse(facebook.isLoggedIn());
	}

	@Test
	public void wallPostGoesToTheFriendFoundByName() {
		SocialNetwork.FACEBOOK.setAccount("dana", "secret", "Dana Park");
		SocialNetwork.FACEBOOK.addFriend("Sam Lee", "4711");
		FacebookAPI facebook = new FacebookAPI(facebookCallback);
		facebook.login(Robolectric.buildActivity(Activity.class).get());
		facebook.fetchUserData(); // as the account screen does after the login
		assertEquals(SocialNetwork.PICTURE_URL, answered.getString("picture"));

		// as MessagingActivity does for a contact's names: the first that is a friend
		facebook.findUserIDWithNames(new String[] { "Samuel Lee", "Sam Lee" });
		facebook.sendWallPost("4711", "Happy birthday");

		assertEquals("[login 901, me 901 dana, finduserid 901 4711, wallpost 901 null]", heard.toString());
		assertEquals("4711", SocialNetwork.FACEBOOK.posts().get(0).to);
	}
}
