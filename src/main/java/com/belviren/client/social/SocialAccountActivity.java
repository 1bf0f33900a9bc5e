/*
 * Runs sign-in and sign-out for one of three social networks, chosen by an int extra that picks
 * which SocialAPI implementation onCreate builds. Depending on login state, onCreate offers a
 * logout confirmation, hands off to the API's own login screen, or shows a username and password
 * dialog. The APIs answer through the callback methods below; each one hops onto the UI thread,
 * drops the login if the activity is already finishing, and otherwise swaps dialogs to start the
 * next step. Most successful paths end in fetchThumbnail, which saves a profile image and finishes
 * the activity. The errorMessage field carries the text for the failure dialog between a callback
 * and onCreateDialog.
 */
package com.belviren.client.social;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.settings.Settings;
import com.belviren.client.social.api.FacebookAPI;
import com.belviren.client.social.api.FoursquareAPIV2;
import com.belviren.client.social.api.SocialAPI;
import com.belviren.client.social.api.TwitterAPI;
import com.belviren.client.ui.VLActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

/**
 * Implements the Foursquare, Twitter and Facebook callback interfaces so that whichever API
 * onCreate builds can report to this activity.
 */
public class SocialAccountActivity extends VLActivity implements FoursquareAPIV2.FoursquareCallback, TwitterAPI.TwitterCallback, FacebookAPI.FacebookAPICallback {

    /**
     * Dialog ids passed to showDialog and handled in onCreateDialog.
     */
    public static final int SHOW_POPUP_TEXT_ENTRY = 201;
    public static final int SHOW_POPUP_LOGOUT = 202;
    public static final int SHOW_POPUP_LOGGING_IN = 203;
    public static final int SHOW_POPUP_LOGGING_IN_FAIL = 204;
    public static final int SHOW_POPUP_FOLLOW_BELVIREN = 205;
    public static final int SHOW_POPUP_PLEASE_WAIT = 206;

    /**
     * Set once in onCreate. It stays null only when onCreate throws for an unknown type.
     */
    private SocialAPI socialAPI = null;
    private volatile ProgressDialog progressDialog;
    /**
     * Written just before SHOW_POPUP_LOGGING_IN_FAIL is shown and read when that dialog is built.
     * It is volatile because the callbacks may run on other threads.
     */
    private volatile String errorMessage;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// A missing extra reads as 0. Any value that matches none of the three TYPE_INTENT constants
	// reaches the default branch and throws.
	type = getIntent().getIntExtra(Intent.EXTRA_INTENT, 0);
	switch(type) {
		case FoursquareAPIV2.TYPE_INTENT:
			socialAPI = new FoursquareAPIV2(this);
			break;
		case TwitterAPI.TYPE_INTENT:
			socialAPI = new TwitterAPI(this);
			break;
		case FacebookAPI.TYPE_INTENT:
			socialAPI = new FacebookAPI(this);
			break;
		default:
			throw new RuntimeException("Must specify an Intent.EXTRA_TYPE of either FOURSQUARE (1), TWITTER (2), or FACEBOOK(3)");
	}
	// Only an ACTION_MAIN launch starts a flow. With any other action the API is built but no
	// dialog appears.
	if (getIntent().getAction().equals(Intent.ACTION_MAIN)) {
		if (socialAPI.isLoggedIn() && socialAPI.supportsLogout()) {
			showDialog(SHOW_POPUP_LOGOUT);
		} else if (socialAPI.includesLoginDialog()) {
			socialAPI.login(this);
		} else {
			showDialog(SHOW_POPUP_TEXT_ENTRY);
		}
	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Every activity result is forwarded, so an API whose login ran in another activity can
    	// finish it here.
    	socialAPI.authorizeCallback(requestCode, resultCode, data);
    }

    //called when activity is destroyed (on main UI thread, not same as onStop actvity call back
    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Guards the case where onCreate threw before socialAPI was assigned.
	if (socialAPI != null) {
	    socialAPI.shutdown();
	}
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
	Dialog dlg;
	// Records the id in the inherited curDialogID before building the dialog.
	curDialogID = id;
	switch(id) {
	case SHOW_POPUP_TEXT_ENTRY:
	    LayoutInflater li = LayoutInflater.from (this);
	    final View textEntryView = li.inflate(R.layout.alert_dialog_text_entry, null);
	    TextView usernameLabel = (TextView)textEntryView.findViewById(R.id.username_view);
	    usernameLabel.setText(getString(socialAPI.loginMessageId()));
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getString(socialAPI.loginDialogId()));
	    builder.setView(textEntryView);
	    builder.setPositiveButton(getString(R.string.social_login), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
			// The entry dialog is dismissed before validation. A blank field therefore leads to
			// the failure dialog, whose OK button finishes the activity rather than asking again.
			removeCurrentDialog();
			EditText usernameView = (EditText)textEntryView.findViewById(R.id.username_edit);
			EditText passwordView = (EditText)textEntryView.findViewById(R.id.password_edit);
			if (usernameView.getText() == null || usernameView.getText().length() == 0) {
				errorMessage = getString(R.string.social_username_blank);
				showDialog(SHOW_POPUP_LOGGING_IN_FAIL);
			} else if (passwordView.getText() == null || passwordView.getText().length() == 0) {
				errorMessage = getString(R.string.social_password_blank);
				showDialog(SHOW_POPUP_LOGGING_IN_FAIL);
			} else {
				showDialog(SHOW_POPUP_LOGGING_IN);
				// The outcome arrives later through a login callback, which dismisses the progress
				// dialog shown just above.
				socialAPI.loginUserPW(usernameView.getText().toString(), passwordView.getText().toString());
			}
		    }
	    });
	    builder.setNegativeButton(getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
			finish();
		    }
		});
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }

        });
	    dlg = builder.create();
	    break;
	case SHOW_POPUP_LOGOUT:
	    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
	    builder1.setTitle(getString(socialAPI.logoutDialogId()));
	    builder1.setMessage(getString(socialAPI.logoutMessageId()));
	    builder1.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
			// Yes logs out by clearing the API's stored settings, while No and cancel only close
			// the activity.
			socialAPI.resetSettings();
			finish();
		    }
	    });
	    builder1.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
			finish();
		    }
	     });
        builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }

        });
	    //Create the dialog from the builder.
	    dlg = builder1.create();
	    break;
	case SHOW_POPUP_LOGGING_IN:
	    progressDialog = new ProgressDialog(this);
	    progressDialog.setTitle(getString(socialAPI.wcisId()));
	    progressDialog.setMessage(getString(R.string.social_wait_logging_in));
	    progressDialog.setIndeterminate(true);
	    // Not cancelable, so Back cannot dismiss it; only a callback's removeCurrentDialog or
	    // finish ends it.
	    progressDialog.setCancelable(false);
	    dlg = progressDialog;
	    break;
	case SHOW_POPUP_LOGGING_IN_FAIL:
		// Android reuses the dialog for an id after its first creation unless that dialog is
		// removed. errorMessage is read only here, so callers set it before calling showDialog.
		dlg = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.car_iux_oops))
                .setMessage(errorMessage)
                .setPositiveButton(getString(R.string.car_iux_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface dialog) {
                        finish();
                    }

		})
                .create();
		break;
	case SHOW_POPUP_FOLLOW_BELVIREN:
		// The flag is set as soon as the prompt is built. onVerifyComplete therefore never offers
		// it again, even if the user answers No.
		Settings.setBoolean("twitter_prompted_follow_belviren", true);
		dlg = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.social_follow_twitter))
            .setMessage(getString(R.string.social_follow_twitter_msg))
            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeCurrentDialog();
                        showDialog(SHOW_POPUP_PLEASE_WAIT);
                        // The result comes back through onFollowBelvirenComplete.
                        socialAPI.followBelviren();
                    }
                })
            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface dialog) {
                        finish();
                    }

		})
            .create();
		break;
	case SHOW_POPUP_PLEASE_WAIT:
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(socialAPI.wcisId()));
		progressDialog.setMessage(getString(R.string.settings_email_please_wait));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		dlg = progressDialog;
		break;
	default:
	    dlg = super.onCreateDialog(id);
	}
	
	return dlg;
    }

    //FOURSQUARE CALLBACKS
	@Override
	public void onCheckinResult(boolean success, Hashtable params) {
		//ignore
	}

	/**
	 * A login that finishes after the user has left is undone with resetSettings. An "cancelled"
	 * error acts like Back, a missing error text falls back to a generic message, and success
	 * moves on to the thumbnail.
	 */
	@Override
	public void onLoginResult(final boolean success, final Hashtable params) {
		runOnUiThread(new Runnable(){
			public void run() {
				if (isFinishing()) {
					socialAPI.resetSettings();
					return;
				}
				removeCurrentDialog();
				if (success) {
					fetchThumbnail();
				} else {
					errorMessage = (String)params.get("error");
					if ("cancelled".equals(errorMessage)) {
						onBackPressed();
					} else {
						if (errorMessage == null) {
							errorMessage = getString(R.string.social_foursquare_login_error);
						}
						showDialog(SHOW_POPUP_LOGGING_IN_FAIL);
					}
				}
			}
		});
	}

    //TWITTER CALLBACKS
    public void onFollowBelvirenComplete(int result, String errMessage) {
        // Either outcome of the follow request goes on to the wait dialog and the thumbnail
        // download.
        runOnUiThread(new Runnable() {
        	public void run() {
        		if (isFinishing()) {
				socialAPI.resetSettings();
                	} else {
			        removeCurrentDialog();
			        if (result == 0) {
			        	showDialog(SHOW_POPUP_PLEASE_WAIT);
			        	fetchThumbnail();
			        } else {
			        	showDialog(SHOW_POPUP_PLEASE_WAIT);
			        	fetchThumbnail();
			        }
        		}
        	}
        });
    }

    public void onUpdateComplete(int result, String errMessage) {
        // ignore
    }

    /**
     * A result of 0 means the credentials were verified. Any other value shows the Twitter login
     * error.
     */
    public void onVerifyComplete(int result, String errMessage) {
        runOnUiThread(new Runnable() {
        	public void run() {
        		if (isFinishing()) {
				socialAPI.resetSettings();
                		return;
        		}
			removeCurrentDialog();
			if (result == 0) {
				// Before finishing, check once whether the "belviren" account is already followed.
				// The answer comes back through onBelvirenFriendshipExists.
				if (!Settings.getBoolean("twitter_prompted_follow_belviren", false)) {
	                	        showDialog(SHOW_POPUP_PLEASE_WAIT);
		                        // A second TwitterAPI is built with this activity, just as
		                        // socialAPI is in onCreate, only to run the friendship check.
		                        TwitterAPI twAPI = new TwitterAPI(SocialAccountActivity.this);
		                        twAPI.checkFriendshipWithUser("belviren");
				} else {
		        	        showDialog(SHOW_POPUP_PLEASE_WAIT);
					fetchThumbnail();
				}
			} else {
				errorMessage = getString(R.string.social_twitter_login_error);
				showDialog(SHOW_POPUP_LOGGING_IN_FAIL);
			}
        	}
        });
    }

    @Override
    public void onLoginComplete(final int result, final boolean success, final String errMessage) {
        runOnUiThread(new Runnable() {
	    public void run() {
	    	if (isFinishing()) {
	    		socialAPI.resetSettings();
	    	} else  if (result == 0) { // success
	    		showDialog(SHOW_POPUP_PLEASE_WAIT);
	    		// The cast assumes socialAPI was built as a TwitterAPI.
	    		TwitterAPI twitterAPI = (TwitterAPI)socialAPI;
	    		twitterAPI.verifyCredentials();
	    	} else if (result == 1) { // error
	    		socialAPI.resetSettings();
	    		errorMessage = errMessage;
	    		showDialog(SHOW_POPUP_LOGGING_IN_FAIL);
	    	} else if (result == 5) { // cancelled
	    		finish();
	    	}
	    }
        });
    }

    @Override
    public void onBelvirenFriendshipExists(final int result, final boolean exists, final String errMessage) {
        runOnUiThread(new Runnable() {
                public void run() {
            		if (isFinishing()) {
            			socialAPI.resetSettings();
            			return;
            		}
            		removeCurrentDialog();
            		if (result == 0) {
            			if (exists) {
			        		showDialog(SHOW_POPUP_PLEASE_WAIT);
            				fetchThumbnail();
            			} else {
            				showDialog(SHOW_POPUP_FOLLOW_BELVIREN);
            			}
            		} else {
		        		showDialog(SHOW_POPUP_PLEASE_WAIT);
            			fetchThumbnail();
            		}
                }
            });

    }     
    
    /**
     * The download runs off the UI thread, since Android rejects network access on the main
     * thread. Any failure is printed and skipped, so the activity still closes.
     */
    private void fetchThumbnail() {
    	new Thread(new Runnable() {
    		public void run() {
    			String url = socialAPI.getLoginUrl();
    			InputStream in = null;
    			try {
    			    URL linkProfilePic = new URL(url);
    			    in = linkProfilePic.openStream();
    			    // BitmapFactory returns null for data it cannot decode, and that null is
    			    // passed on to setNetworkPicture as is.
    			    Bitmap bitmap = BitmapFactory.decodeStream(in);
    			    setNetworkPicture(type, bitmap);
    			} catch (Exception e) {
    			    e.printStackTrace();
    			} finally {
    			    if (in != null) {
    			        try {
    			            in.close();
    			        } catch (Exception ignored) {
    			        }
    			    }
    			}
    			// Back on the UI thread, the wait dialog is removed and the activity finishes
    			// whether or not the image was saved. If the activity is already finishing, the
    			// login is cleared instead.
    			runOnUiThread(new Runnable(){
    				public void run() {
    					if (isFinishing()) {
    						socialAPI.resetSettings();
    						return;
    					}
    					removeCurrentDialog();
					finish();
    				}
    			});
    		}
    	}).start();
    }

    /**
     * Stores the image under a settings key specific to each network. A type that matches no case
     * stores nothing.
     */
    private void setNetworkPicture(int type, Bitmap image) {
    	switch(type) {
    	case FoursquareAPIV2.TYPE_INTENT:
    		Settings.setImage("foursquare_picture", image);
    		break;
    	case TwitterAPI.TYPE_INTENT:
    		Settings.setImage("twitter_picture", image);
    		break;
    	case FacebookAPI.TYPE_INTENT:
    		Settings.setImage("facebook_picture", image);
    		break;
    	}
    }

	@Override
	public void onFacebookAPILogin(final FacebookAPI api, final int responseType, final Bundle params) {
		runOnUiThread(new Runnable() {
	    	public void run() {
    		if (isFinishing()) {
	    		socialAPI.resetSettings();
    		} else if (responseType == 901) { // success
				removeCurrentDialog();
				showDialog(SHOW_POPUP_PLEASE_WAIT);
				api.fetchUserData();
			} else if (responseType == 902) { // communication failure
				socialAPI.resetSettings();
				removeCurrentDialog();
				errorMessage = getString(R.string.social_facebook_login_error);
				showDialog(SHOW_POPUP_LOGGING_IN_FAIL);
			} else if (responseType == 903) {
				finish();
			}
    		}
		});
	}


	@Override
	public void onFacebookAPIMethod(final FacebookAPI api, final int responseType, final String method, final Bundle params) {
		runOnUiThread(new Runnable() {
	    	public void run() {
    		if (isFinishing()) {
	    		socialAPI.resetSettings();
    		} else if (method.equalsIgnoreCase("me")) {
	    		if (responseType == 901) { // success
					Settings.setString("facebook_account_name", params.getString("name"));
					Settings.setString("facebook_picture_url", params.getString("picture"));
					removeCurrentDialog();
					showDialog(SHOW_POPUP_PLEASE_WAIT);
					fetchThumbnail();
	    		} else if (responseType == 902) { // communication failure
					socialAPI.resetSettings();
					removeCurrentDialog();
					errorMessage = getString(R.string.social_facebook_comm_error);
					showDialog(SHOW_POPUP_LOGGING_IN_FAIL);
	    		}
    		}
	    	}
		});
	}
}
