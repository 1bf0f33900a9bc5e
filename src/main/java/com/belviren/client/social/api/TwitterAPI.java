package com.belviren.client.social.api;

import android.net.Uri;

import com.belviren.client.R;
import com.belviren.client.settings.Settings;

import com.belviren.stubs.social.SocialNetwork;

/**
 * Twitter: user-name and password login, credential check, following the Belviren account and
 * status updates. Results reach the TwitterCallback with result 0 on success, 1 on an error.
 * Sign-in and posting go to the Twitter stand-in (stubs/), which is not rebuilt.
 */
public class TwitterAPI extends SocialAPI
{
	public interface TwitterCallback
	{
		/** result 0 logged in, 1 refused (errMessage says why), 5 cancelled. */
		public void onLoginComplete(int result, boolean success, String errMessage);

		public void onVerifyComplete(int result, String errMessage);

		public void onBelvirenFriendshipExists(int result, boolean exists, String errMessage);

		public void onFollowBelvirenComplete(int result, String errMessage);

		public void onUpdateComplete(int result, String errMessage);
	}

	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = 1;
	public static final int RESULT_CANCELLED = 5;

	/** Where Twitter's authorization page sends the browser back to (TwitterDialog). */
	public static final Uri CALLBACK_URI = Uri.parse("belviren-twitter://callback");

	public static final int TYPE_INTENT = 4;

	private static final String ACCEPTED_TEXT_TAG_STRING = "twitter:status";
	private static final String BELVIREN_ACCOUNT = "belviren";

	private static final String ACCOUNT = "twitter_account";
	private static final String ACCOUNT_NAME = "twitter_account_name";
	private static final String PICTURE = "twitter_picture";
	private static final String PICTURE_URL = "twitter_picture_url";
	private static final String TOKEN = "twitter_token";

	private final TwitterCallback callback;
	private final SocialNetwork twitter = SocialNetwork.TWITTER;

	public TwitterAPI(TwitterCallback callback)
	{
		super(ACCOUNT, PICTURE_URL, "twitter", R.string.social_twitter_id, R.string.social_twitter_login,
				R.string.social_logout_twitter_msg, R.string.social_logout_twitter, R.string.wcis_social_twitter,
				R.drawable.ic_social_tw_1, R.drawable.ic_social_tw_0, TYPE_INTENT, R.id.social_twitter_btn, 140, false,
				true, ACCEPTED_TEXT_TAG_STRING);
		this.callback = callback;
	}

	private String token()
	{
		return Settings.getString(TOKEN, null);
	}

	@Override
	public void loginUserPW(String user, String password)
	{
		String token = twitter.signIn(user, password);
		if (token == null)
		{
			resetSettings();
			callback.onLoginComplete(RESULT_ERROR, false, twitter.signInRefusal());
			return;
		}
		Settings.setString(TOKEN, token);
		Settings.setString(ACCOUNT_NAME, user);
		Settings.setBoolean(ACCOUNT, true);
		callback.onLoginComplete(RESULT_OK, true, null);
	}

	/** Checks the stored credentials and stores the account's name and picture. */
	public void verifyCredentials()
	{
		String token = token();
		String name = twitter.accountName(token);
		if (name == null)
		{
			callback.onVerifyComplete(RESULT_ERROR, twitter.refusal());
			return;
		}
		Settings.setString(ACCOUNT_NAME, name);
		Settings.setString(PICTURE_URL, twitter.accountPicture(token));
		callback.onVerifyComplete(RESULT_OK, null);
	}

	/** Whether the logged-in account follows the user. */
	public void checkFriendshipWithUser(String user)
	{
		String token = token();
		if (!twitter.isSignedIn(token))
		{
			callback.onBelvirenFriendshipExists(RESULT_ERROR, false, twitter.refusal());
			return;
		}
		callback.onBelvirenFriendshipExists(RESULT_OK, twitter.isFollowing(token, user), null);
	}

	@Override
	public void followBelviren()
	{
		if (twitter.follow(token(), BELVIREN_ACCOUNT))
		{
			callback.onFollowBelvirenComplete(RESULT_OK, null);
		}
		else
		{
			callback.onFollowBelvirenComplete(RESULT_ERROR, twitter.refusal());
		}
	}

	@Override
	public void updateStatus(String txt)
	{
		if (twitter.post(token(), "me", txt))
		{
			callback.onUpdateComplete(RESULT_OK, null);
		}
		else
		{
			callback.onUpdateComplete(RESULT_ERROR, twitter.refusal());
		}
	}

	@Override
	public void resetSettings()
	{
		super.resetSettings();
		Settings.setString(TOKEN, null);
		Settings.setString(ACCOUNT_NAME, null);
		Settings.setImage(PICTURE, null);
	}
}
