/*
 * Connects the app's social features to Foursquare. login opens a separate login activity, and its
 * result comes back through authorizeCallback, which stores the OAuth token and checks it by
 * fetching the current user. Login and check-in outcomes reach the caller through
 * FoursquareCallback, with a table that holds an "error" text on failure. State between calls
 * lives in Settings keys, and authenticate rebuilds the shared API client from the saved token
 * before each user request or check-in. updateStatus posts text as a check-in shout, tagged with
 * the last known location when that location is usable.
 */
package com.belviren.client.social.api;

import android.app.Activity;
import android.content.Intent;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.http.HttpRequest;
import com.belviren.client.location.LocationUtils;
import com.belviren.client.settings.Settings;

import fi.foyt.foursquare.api.FoursquareApi;
import fi.foyt.foursquare.api.FoursquareApiException;
import fi.foyt.foursquare.api.Result;
import fi.foyt.foursquare.api.entities.Checkin;
import fi.foyt.foursquare.api.entities.CompleteUser;
import fi.foyt.foursquare.api.io.DefaultIOHandler;

import java.util.Hashtable;

public class FoursquareAPIV2 extends SocialAPI
{

	public interface FoursquareCallback
	{
		public void onLoginResult(boolean success, Hashtable hash);
	    
		public void onCheckinResult(boolean success, Hashtable hash);        
	}
	/**
	 * Receives every login and check-in outcome; each path in this class calls it without a null
	 * check, so it must be non-null.
	 */
	private final FoursquareCallback callback;


	private static final String ACCEPTED_TEXT_TAG_STRING = "foursquare:shout";

	private static final String HTTP_PREFIX = "http://api.foursquare.com/v1/";

	public static final int SIG_LOGIN = 5001;
	public static final int SIG_CHECKIN = 5002;
	public static final int SIG_GET_FRIENDS = 5003;
	public static final int SIG_GET_VENUES = 5004;
	public static final int SIG_USER_DETAILS = 5005;
	public static final int SIG_SHOUT = 5006;

	private HttpRequest curRequest;

	static final String CLIENT_ID = "YOUR_CLIENT_ID";
	static final String CALLBACK_URL = "http://callback.example";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    /**
     * Shared by all instances. It stays null until authenticate finds a stored token and is
     * rebuilt on every authenticate call.
     */
    private static FoursquareApi foursquareApi = null;

	public static final int TYPE_INTENT = 2;

	private static final String INTENT_STRING = "foursquare";

    /**
     * Request code given to startActivityForResult in login and matched again in
     * authorizeCallback, so the two uses must stay equal.
     */
    private static final int ACCESS_TOKEN_CODE = 1;

	/**
	 * Extra key that authorizeCallback reads the token from in the login activity's result Intent.
	 */
	static final String ACTIVITY_RESULT_ACCESS_TOKEN = "com.belviren.client.social.api.ACTIVITY_RESULT_ACCESS_TOKEN";
	
	public FoursquareAPIV2(FoursquareCallback callback){
        super("foursquare_account", "foursquare_picture_url", "foursquare", R.string.social_foursquare_id, R.string.social_foursquare_login,
                R.string.social_logout_foursquare_msg, R.string.social_logout_foursquare, R.string.wcis_social_foursquare, R.drawable.ic_social_fs_1,
                R.drawable.ic_social_fs_0, TYPE_INTENT, R.id.social_foursquare_btn, 140, true, false, ACCEPTED_TEXT_TAG_STRING);
		this.callback = callback;
    }
	
	
	@Override
	public void refreshCredentials()
	{
	}

	@Override
	public boolean login(Activity a)
	{
		final Intent startIntent = new Intent(a, FourSquareLoginActivity.class);
		
		// The outcome does not come from this call: it arrives later in authorizeCallback, so the
		// true return only means the activity was launched.
		a.startActivityForResult(startIntent, ACCESS_TOKEN_CODE);
		
		return true;
	}
	
	

    @Override
    public void authorizeCallback(int request, int result, Intent data)
    {    
    	// Results for other request codes are ignored, so other activity results can be forwarded
    	// here without harm.
    	if (request == ACCESS_TOKEN_CODE) {  
    		if (result == Activity.RESULT_OK) {
    			String token = data.getStringExtra(ACTIVITY_RESULT_ACCESS_TOKEN);
    			// A RESULT_OK with no token extra changes no settings and never notifies the
    			// listener.
    			if(token != null)
    			{
    				saveLoginInfo(token);
    			}

    		} else if (result == Activity.RESULT_CANCELED){
    			// Cancel is mapped to a sentinel token so that saveLoginInfo can report it through
    			// the same callback path.
    			saveLoginInfo("cancelled");
    		} else {
    			// Any result code other than OK or cancel wipes the stored account without
    			// notifying the listener.
    			resetSettings();
    		}
    	}
    }
    
    /**
     * Runs on every login result, including cancel. Apart from cancel, the token is stored and the
     * account flag set before any check, so every failure path below except a non-200 code clears
     * them again with resetSettings. Listeners get an error text under "error", and an empty table
     * on success.
     */
    private synchronized void saveLoginInfo(String oauthToken){
        Hashtable<Object, Object> hash = new Hashtable<Object, Object>();
        
		if(oauthToken.equals("cancelled")){
			resetSettings();
			hash.put("error", "cancelled");
			callback.onLoginResult(false, hash);
			return;
		}
        
        try
        {
        	Settings.setString("foursquare_password", oauthToken);
            Settings.setBoolean("foursquare_account", true);
            
            // The token must be saved before this call, because authenticate reads it back from
            // Settings rather than taking a parameter.
            authenticate();
            
			// Passing null asks the library for the user who owns the token, so a successful reply
			// also proves the token is valid.
			Result<CompleteUser> userInfo = foursquareApi.user(null);

			
			if(userInfo == null)
			{
				resetSettings();
				hash.put("error", getString(R.string.foursquare_request_failed));
				callback.onLoginResult(false, hash);
				return;
			}
            
            int code = userInfo.getMeta().getCode();
            if(code != 200){
            	hash.put("error", getErrorCode(code));
            	callback.onLoginResult(false, hash);
				return;
            }
            
            
            CompleteUser u = userInfo.getResult();
            
            
            if(u == null){
    			resetSettings();
                hash.put("error", getString(R.string.foursquare_request_failed));
                callback.onLoginResult(false, hash);
				return;
            }
            
            String firstName = u.getFirstName();
            String lastName = u.getLastName();
            
			String name = assembleName(firstName, lastName);
			Settings.setString("foursquare_account_name", name);
			
			String profilePictureURL = u.getPhoto();

			// An empty or missing photo URL leaves any previously stored URL in place.
			if (profilePictureURL != null && profilePictureURL.length() > 0) {
				Settings.setString("foursquare_picture_url", profilePictureURL);
			}
			
        }
        catch (FoursquareApiException e)
        {
        	resetSettings();
        	hash.put("error", getString(R.string.foursquare_request_failed));
            callback.onLoginResult(false, hash);
			return;
        }
        callback.onLoginResult(true, hash);
    }
    
	/**
	 * Creates the API client from the stored OAuth token.
	 * @return false when no token is stored
	 */
	private boolean authenticate()
	{
		boolean ret = true;
		
        String oauthToken = Settings.getString("foursquare_password", null);
		
		if (oauthToken == null)
		{
			ret = false;
		}
		else
		{
			// The token is passed to the constructor and set again right after it; each call
			// discards the previous client.
			foursquareApi = new FoursquareApi(CLIENT_ID, CLIENT_SECRET, CALLBACK_URL, oauthToken, new DefaultIOHandler());
			foursquareApi.setoAuthToken(oauthToken);
		}
		return ret;	
	}
	
	private static String assembleName(String firstName,
			String lastName) {
		String name = null;
		// Empty strings count as missing. For example, "Ada" and "" give "Ada", and two empty
		// names give null, which is then stored as the account name.
		if ((firstName != null) && (firstName.length() > 0) && (lastName != null) && (lastName.length() > 0)) {
			name = firstName + " " + lastName;
		} else if ((firstName != null) && (firstName.length() > 0)) {
			name = firstName;
		} else if ((lastName != null) && (lastName.length() > 0)) {
			name = lastName;
		}
		return name;
	}
	
	public synchronized void clearAuthentication(){
		resetSettings();
	}
	
	@Override
	public void resetSettings()
	{
		Settings.setBoolean("foursquare_account", false);
        Settings.setString("foursquare_password", null);
        Settings.setString("foursquare_account_name", null);
        Settings.setImage("foursquare_picture", null);

        Settings.setString("foursquare_picture_url", null);
	}
	
	public void cancel()
	{
		// Listeners must accept a null table here, unlike the other failure paths, which always
		// pass one.
		callback.onLoginResult(false, null);
	}

	@Override
	public void updateStatus(String txt)
	{
		shout(txt);
	}

	
	public synchronized void shout(String message)
	{
		Hashtable<Object, Object> hash = new Hashtable<Object, Object>();
		
		// With no stored token, the listener gets the login error and no request is sent.
		if(!authenticate()){
            hash.put("error", getString(R.string.social_foursquare_login_error));
            callback.onCheckinResult(false, hash);
			return;
		}
        
        try
        {
			// The message is sent as the shout text with no venue, and getGeoString may add
			// coordinates.
			Result<Checkin> checkinResult = foursquareApi.checkinsAdd(null, null, message, null, getGeoString(), null, null,
    			null);
			
			int code = checkinResult.getMeta().getCode();
            if(code != 200){
            	hash.put("error", getErrorCode(code));
                callback.onCheckinResult(false, hash);
    			return;
            }
			
        }
        catch (FoursquareApiException e)
        {
            hash.put("error", getString(R.string.foursquare_request_failed));
            callback.onCheckinResult(false, hash);
			return;
        }
        
        callback.onCheckinResult(true, hash);
    }
	
	
	
	private String getGeoString()
	{
		double lat = LocationUtils.getLastLat();
		double lgtude = LocationUtils.getLastLong();
		
		// A coordinate within 0.1 of zero is treated as no fix, and the check-in then goes out
		// without location. For example, 60.17 and 24.94 give "60.17,24.94", while 0.05 and 24.94
		// give null.
		return (Math.abs(lat) < .1 || Math.abs(lgtude) < .1) ? null : String.valueOf(lat) + "," + String.valueOf(lgtude);
	}

	private String getErrorCode(int code)
	{
		String error = String.format(getString(R.string.foursquare_error_with_code), code);

		return getErrorCode(code, error);
	}

	private String getErrorCode(int code, String error)
	{
		// The ranges overlap at 500, and the server branch is tested first. So 500 gives the busy
		// text, 404 gives the bad-login text, and 302 keeps the generic text with the code filled
		// in.
		if (code >= 500 && code <= 600)
		{
			error = String.format(getString(R.string.foursquare_error_servers_busy),
					code);
		} else if (code >= 400 && code <= 500)
		{
			error = getString(R.string.foursquare_error_bad_login);
		}

		return error;
	}

    private static String getString(int resId) {
        // Reads through the application singleton because this class holds no Context of its own.
        return BelvirenApplication.getInstance().getResources().getString(resId);
    }
}
