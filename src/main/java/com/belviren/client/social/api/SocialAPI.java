package com.belviren.client.social.api;

import android.app.Activity;
import android.content.Intent;

import com.belviren.client.settings.Settings;

/**
 * Base of the social-network integrations. The login state lives in Settings under the network's
 * account key (true while logged in), the profile picture URL under its picture key. Whether the
 * network takes part in the next status update is kept here (setEnabled), as is the state of that
 * update: 1 pending, 2 sent, 3 failed.
 */
public abstract class SocialAPI
{
	private final String accountKey;
	private final String pictureUrlKey;
	private final String intentType;
	private final int nameRes;
	private final int loginRes;
	private final int logoutMsgRes;
	private final int logoutRes;
	private final int wcisRes;
	private final int typeId;
	private final int buttonId;
	private final int charLimit;
	private final boolean includesLoginDialog;
	private final boolean supportsLogout;
	private final String acceptedTextTag;

	private boolean enabled = false;
	private int updateStatus = 0;

	/**
	 * @param nameRes label of the user-name field of the login dialog
	 * @param loginRes title of the login dialog
	 * @param iconOnRes,iconOffRes the network's icon, on and off (the screens take theirs from
	 *        their layouts)
	 * @param typeId the network's bit in the update mask (Foursquare 2, Twitter 4, Facebook 8)
	 * @param buttonId its toggle on the status update screen
	 * @param includesLoginDialog the network signs in through its own screen (login(Activity))
	 *        rather than the user-name and password dialog (loginUserPW)
	 * @param supportsLogout a logged-in account is offered logging out
	 */
	public SocialAPI(String accountKey, String pictureUrlKey, String intentType, int nameRes, int loginRes,
			int logoutMsgRes, int logoutRes, int wcisRes, int iconOnRes, int iconOffRes, int typeId, int buttonId,
			int charLimit, boolean includesLoginDialog, boolean supportsLogout, String acceptedTextTag)
	{
		this.accountKey = accountKey;
		this.pictureUrlKey = pictureUrlKey;
		this.intentType = intentType;
		this.nameRes = nameRes;
		this.loginRes = loginRes;
		this.logoutMsgRes = logoutMsgRes;
		this.logoutRes = logoutRes;
		this.wcisRes = wcisRes;
		this.typeId = typeId;
		this.buttonId = buttonId;
		this.charLimit = charLimit;
		this.includesLoginDialog = includesLoginDialog;
		this.supportsLogout = supportsLogout;
		this.acceptedTextTag = acceptedTextTag;
	}

	/** Sends the status; the outcome reaches the network's callback. */
	public abstract void updateStatus(String txt);

	/** Logs out: forgets the account and its credentials. */
	public void resetSettings()
	{
		Settings.setBoolean(accountKey, false);
		Settings.setString(pictureUrlKey, null);
	}

	public boolean isLoggedIn()
	{
		return Settings.getBoolean(accountKey, false);
	}

	/** Starts the network's own login screen; false when it has none. */
	public boolean login(Activity a)
	{
		return false;
	}

	/** Logs in with a user name and password; the outcome reaches the network's callback. */
	public void loginUserPW(String user, String password)
	{
	}

	/** Hands the result of the login screen started by login(Activity) to the network. */
	public void authorizeCallback(int request, int result, Intent data)
	{
	}

	/** Reloads the stored credentials after another screen may have changed them. */
	public void refreshCredentials()
	{
	}

	public void followBelviren()
	{
	}

	/** Releases what the network holds once its screen is gone. */
	public void shutdown()
	{
	}

	/** The account's profile picture, as stored at login. */
	public String getLoginUrl()
	{
		return Settings.getString(pictureUrlKey, null);
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public int getUpdateStatus()
	{
		return updateStatus;
	}

	public void setUpdateStatus(int status)
	{
		this.updateStatus = status;
	}

	public boolean includesLoginDialog()
	{
		return includesLoginDialog;
	}

	public boolean supportsLogout()
	{
		return supportsLogout;
	}

	public int loginDialogId()
	{
		return loginRes;
	}

	public int loginMessageId()
	{
		return nameRes;
	}

	public int logoutDialogId()
	{
		return logoutRes;
	}

	public int logoutMessageId()
	{
		return logoutMsgRes;
	}

	public int wcisId()
	{
		return wcisRes;
	}

	public int typeId()
	{
		return typeId;
	}

	public int btnId()
	{
		return buttonId;
	}

	public int charLimit()
	{
		return charLimit;
	}

	public String intentType()
	{
		return intentType;
	}

	public String getAcceptedTextTagString()
	{
		return acceptedTextTag;
	}
}
