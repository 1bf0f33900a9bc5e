package com.belviren.client.social.api;

import android.app.Activity;
import android.os.Bundle;

import com.belviren.client.R;
import com.belviren.client.settings.Settings;

import com.belviren.stubs.social.SocialNetwork;

/**
 * Facebook: login through Facebook's own screen, the user's data, finding a friend's user id by
 * name, and wall posts (a status update is a post on one's own wall). Results reach the
 * FacebookAPICallback with response type 901 on success, 902 on a failure, 903 when the user
 * cancelled; method results carry the method's name ("me", "finduserid", "wallpost") and their
 * values in a Bundle ("name", "id", "picture", or "error"). Sign-in and posting go to the Facebook
 * stand-in (stubs/), which is not rebuilt.
 */
public class FacebookAPI extends SocialAPI
{
	public interface FacebookAPICallback
	{
		public void onFacebookAPILogin(FacebookAPI api, int responseType, Bundle params);

		public void onFacebookAPIMethod(FacebookAPI api, int responseType, String method, Bundle params);
	}

	public static final int RESPONSE_OK = 901;
	public static final int RESPONSE_ERROR = 902;
	public static final int RESPONSE_CANCELLED = 903;

	public static final int TYPE_INTENT = 8;

	private static final String ACCEPTED_TEXT_TAG_STRING = "facebook:status";

	private static final String ACCOUNT = "facebook_account";
	private static final String ACCOUNT_NAME = "facebook_account_name";
	private static final String PICTURE = "facebook_picture";
	private static final String PICTURE_URL = "facebook_picture_url";
	private static final String TOKEN = "facebook_token";

	private static final String METHOD_ME = "me";
	private static final String METHOD_FIND_USER_ID = "finduserid";
	private static final String METHOD_WALL_POST = "wallpost";

	private final FacebookAPICallback callback;
	private final SocialNetwork facebook = SocialNetwork.FACEBOOK;

	public FacebookAPI(FacebookAPICallback callback)
	{
		super(ACCOUNT, PICTURE_URL, "facebook", R.string.wcis_social_facebook, R.string.settings_login_facebook,
				R.string.social_logout_facebook_msg, R.string.social_logout_facebook, R.string.wcis_social_facebook,
				R.drawable.ic_social_fb_1, R.drawable.ic_social_fb_0, TYPE_INTENT, R.id.social_facebook_btn, 420, true,
				true, ACCEPTED_TEXT_TAG_STRING);
		this.callback = callback;
	}

	private String token()
	{
		return Settings.getString(TOKEN, null);
	}

	private Bundle error(String message)
	{
		Bundle params = new Bundle();
		params.putString("error", message);
		return params;
	}

	@Override
	public boolean login(Activity a)
	{
		String token = facebook.signIn();
		if (token == null)
		{
			resetSettings();
			callback.onFacebookAPILogin(this, RESPONSE_ERROR, error(facebook.signInRefusal()));
		}
		else
		{
			Settings.setString(TOKEN, token);
			Settings.setBoolean(ACCOUNT, true);
			callback.onFacebookAPILogin(this, RESPONSE_OK, new Bundle());
		}
		return true;
	}

	/** The logged-in user's name, id and picture URL, as method "me". */
	public void fetchUserData()
	{
		String token = token();
		String name = facebook.accountName(token);
		if (name == null)
		{
			callback.onFacebookAPIMethod(this, RESPONSE_ERROR, METHOD_ME, error(facebook.refusal()));
			return;
		}
		Bundle params = new Bundle();
		params.putString("name", name);
		params.putString("id", facebook.accountId(token));
		params.putString("picture", facebook.accountPicture(token));
		Settings.setString(ACCOUNT_NAME, name);
		callback.onFacebookAPIMethod(this, RESPONSE_OK, METHOD_ME, params);
	}

	public void findUserIDWithName(String name)
	{
		findUserIDWithNames(new String[] { name });
	}

	/**
	 * The first of the names that is one of the user's friends, with its user id, as method
	 * "finduserid"; no "name" or "id" when none is.
	 */
	public void findUserIDWithNames(String[] names)
	{
		String token = token();
		if (!facebook.isSignedIn(token))
		{
			callback.onFacebookAPIMethod(this, RESPONSE_ERROR, METHOD_FIND_USER_ID, error(facebook.refusal()));
			return;
		}
		Bundle params = new Bundle();
		for (String name : names)
		{
			String id = facebook.findFriend(token, name);
			if (id != null)
			{
				params.putString("name", name);
				params.putString("id", id);
				break;
			}
		}
		callback.onFacebookAPIMethod(this, RESPONSE_OK, METHOD_FIND_USER_ID, params);
	}

	/** Posts the text on the wall of the user id ("me" for one's own), as method "wallpost". */
	public void sendWallPost(String userId, String text)
	{
		if (facebook.post(token(), userId, text))
		{
			callback.onFacebookAPIMethod(this, RESPONSE_OK, METHOD_WALL_POST, new Bundle());
		}
		else
		{
			callback.onFacebookAPIMethod(this, RESPONSE_ERROR, METHOD_WALL_POST, error(facebook.refusal()));
		}
	}

	@Override
	public void updateStatus(String txt)
	{
		sendWallPost("me", txt);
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
