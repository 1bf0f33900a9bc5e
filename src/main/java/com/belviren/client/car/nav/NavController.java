/*
 * Drives the in-car navigation task: showNavHome puts a NavMainScreen on screen with this
 * controller as its listener, and the screen's row taps come back as onGoHome, onShowMaps,
 * onShowNav and onEditHomeAddress. Each action builds an Intent for an external maps app, starts
 * it with the delegate's activity and then calls delegate.taskFinished to end the task. The home
 * address is shared through the Settings key "car_nav_home_address", which is read by onGoHome and
 * written by the address dialog. When no address is saved, the dialog is shown instead, and its Go
 * button saves the address and calls onGoHome again.
 */
package com.belviren.client.car.nav;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarActivityDelegate;
import com.belviren.client.car.CarScrollableItem;
import com.belviren.client.car.TaskController;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.settings.Settings;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.PackageUtil;
import com.belviren.client.util.UrlUtils;
import com.belviren.client.vlservice.response.Action;

import java.util.List;

/**
 * Acts both as the TaskController the car delegate queries for task metadata and as the listener
 * for the nav list screen.
 */
public class NavController implements TaskController, NavMainScreen.NavMainScreenListener {

	/**
	 * Supplies the host activity for inflating, dialogs and starting intents, and receives
	 * startTask, taskFinished and error-tone calls.
	 */
	private CarActivityDelegate delegate;

	public NavController(CarActivityDelegate delegate) {
		super();
		this.delegate = delegate;
	}
	
	/**
	 * Inflates the list screen, binds this controller as its click listener, and only then hands
	 * it to the delegate, so the screen has a listener before it can be shown.
	 */
	public void showNavHome() {
		NavMainScreen item = (NavMainScreen) View.inflate(delegate.getActivity(), R.layout.car_item_nav_main, null);
		item.initialize(this);
		delegate.startTask(item, this);
    	UserLoggingEngine.getInstance().landingPageViewed("car-nav-home");
	}
	
	public void onFinalize(CarActivityDelegate delegate) {
		
	}

	public void onInitialize(CarActivityDelegate delegate) {
		
	}

	/**
	 * The item is ignored; every item maps to the same localized "navigate" command, which also
	 * serves as the task name below.
	 */
	public String getCommandForItem(CarScrollableItem item) {
		return BelvirenApplication
				.getInstance()
				.getResources()
				.getString(
						R.string.navigate);
	}

	public String getFieldIDForItem(CarScrollableItem item) {
		return null;
	}

	public SRContext getSRContext() {
		return null;
	}

	public String getTaskName() {
		return  BelvirenApplication
		.getInstance()
		.getResources()
		.getString(
				R.string.navigate);
	}

	public TaskType getType() {
		return TaskType.TypeNav;
	}

	public int getTaskIconResourceID() {
		return 0;
	}

	public boolean handleLPAction(String parameter) {
		return false;
	}

	public boolean handleUpdatePage(Action action) {
		return false;
	}

	public String getShownPrompt() {
		return null;
	}

	public TTSRequest getSpokenPrompt() {
		return null;
	}

	/**
	 * A long press on the home row ends up here; false means saving returns to the list and does
	 * not start navigation.
	 */
	public void onEditHomeAddress() {
		showHomeAddressEditDialog(false);
	}
	
	/**
	 * Both null and an empty string count as "no home address". In either case the edit dialog is
	 * opened in its Go mode, so the user can save and navigate in one step.
	 */
	public void onGoHome() {
		String address = Settings.getString("car_nav_home_address", null);
		if (address != null && address.length() > 0) {
	    	Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	    	// With the maps app that PackageUtil detects, a google.navigation: URI starts
	    	// turn-by-turn routing; otherwise a generic geo:0,0?q= search URI lets any map handler
	    	// resolve the address.
	    	if (PackageUtil.isGoogleMapsInstalled(delegate.getActivity())) {
		    	String mapsURI = "google.navigation:q=" + UrlUtils.urlEncode(address);
	    		intent.setData(Uri.parse(mapsURI));
	    	}
	    	else {
	    		String mapsURI = "geo:0,0?q=" + UrlUtils.urlEncode(address);
	    		intent.setData(Uri.parse(mapsURI));
	    	}
	    	UserLoggingEngine.getInstance().landingPageViewed("car-nav-gohome");
	    	// NEW_TASK, CLEAR_TOP and NO_HISTORY start the maps app in its own task and keep that
	    	// launch out of the back history.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
	        delegate.getActivity().startActivity(intent);
	        // The nav task ends only after the external app was started; the else branch leaves
	        // the task open behind the dialog.
	        delegate.taskFinished();
		}
		else {
			showHomeAddressEditDialog(true);
		}
	}
	
	/**
	 * Opens the map view through an explicit component when the maps app is present; otherwise it
	 * sends a geo URI with an empty query, which leaves the choice of handler to the system.
	 */
	public void onShowMaps() {
		if (PackageUtil.isGoogleMapsInstalled(delegate.getActivity())) {
			String packageName = "com.google.android.apps.maps";
			String className = "com.google.android.maps.MapsActivity";
			launchActivity(packageName, className);
		}
		else {
	    	Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	    	String mapsURI = "geo:0,0?q=";
	    	intent.setData(Uri.parse(mapsURI));
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
	        delegate.getActivity().startActivity(intent);
	        delegate.taskFinished();
		}
	}
	
	/**
	 * Same fallback as onShowMaps, but the explicit component targets the app's destination-entry
	 * activity instead of its main map.
	 */
	public void onShowNav() {
		if (PackageUtil.isGoogleMapsInstalled(delegate.getActivity())) {
			String packageName = "com.google.android.apps.maps";
			String className = "com.google.android.maps.driveabout.app.DestinationActivity";
			launchActivity(packageName, className);
		}
		else {
	    	Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	    	String mapsURI = "geo:0,0?q=";
	    	intent.setData(Uri.parse(mapsURI));
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
	        delegate.getActivity().startActivity(intent);
	        delegate.taskFinished();
		}
	}

	/**
	 * showGo selects what Go does after saving: true chains into onGoHome, false only saves. Both
	 * branches build the same dialog otherwise, and Cancel simply dismisses it.
	 */
	private void showHomeAddressEditDialog(boolean showGo) {
		LayoutInflater inflater = LayoutInflater.from(delegate.getActivity());
		View textEntryView = inflater.inflate(R.layout.car_nav_alert_dialog, null);
		final EditText editView = ((EditText) textEntryView.findViewById(R.id.text_entry));
		
		// The default here is "" rather than null, so the field stays empty when nothing is saved.
		// The length check keeps an empty setting from being written into the field.
		String oldAddress = Settings.getString("car_nav_home_address", "");
		if (oldAddress != null && oldAddress.length() > 0) {
			editView.setText(oldAddress);
		}
		Resources res = BelvirenApplication.getInstance().getResources();
		
		AlertDialog dialog;
		if (showGo) {
			dialog = new AlertDialog.Builder(delegate.getActivity())
			.setIcon(R.drawable.car_icon_home)
			.setTitle(res.getString(R.string.car_nav_enter_home))
			.setView(textEntryView)
			.setPositiveButton(res.getString(R.string.go), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Resources res = BelvirenApplication
							.getInstance()
							.getResources();
						// An empty field is rejected with a long toast and nothing is saved. The
						// dialog is still cancelled, so the user has to start again from the list.
						if (editView.getText() != null && editView.getText().length() > 0) {
							String address = editView.getText().toString();
							Settings.setString("car_nav_home_address", address);
							Toast.makeText(delegate.getActivity(), res.getString(R.string.car_nav_address_saved), Toast.LENGTH_SHORT).show();
							// This second call to onGoHome now finds the just-saved non-empty
							// address and starts navigation. This is why a blank entry must never
							// reach here, or the dialog would reopen.
							onGoHome();
						} else {
							Toast.makeText(delegate.getActivity(), res.getString(R.string.car_nav_address_blank), Toast.LENGTH_LONG).show();
						}
						dialog.cancel();
					}
			}).setNegativeButton(res.getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
			    }
			}).create();
			
			// The spoken prompt is queued only in Go mode, which is reached when the user tried to
			// go home with no saved address.
			CarTTSManager.speakMessage(res.getString(R.string.car_nav_alert_dialog_enter_address), delegate);
		}
		else {
			dialog = new AlertDialog.Builder(delegate.getActivity())
			.setIcon(R.drawable.car_icon_home)
			.setTitle(res.getString(R.string.car_nav_enter_home))
			.setView(textEntryView)
			.setPositiveButton(res.getString(R.string.go), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Resources res = BelvirenApplication
							.getInstance()
							.getResources();
						if (editView.getText() != null && editView.getText().length() > 0) {
							String address = editView.getText().toString();
							Settings.setString("car_nav_home_address", address);
							Toast.makeText(delegate.getActivity(), res.getString(R.string.car_nav_address_saved), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(delegate.getActivity(), res.getString(R.string.car_nav_address_blank), Toast.LENGTH_LONG).show();
						}
						dialog.cancel();
					}
			}).setNegativeButton(res.getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
			    }
			}).create();
		}
	    dialog.show();
		
	}

	/**
	 * Builds an explicit launcher intent and checks it with queryIntentActivities before starting
	 * it. An empty result means the named activity is not installed, and starting it anyway would
	 * throw.
	 */
	private void launchActivity(String packageName, String className) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(packageName, className));
		// now check to see if this component actually exists on the system
		List<ResolveInfo> apps = delegate.getActivity().getPackageManager()
				.queryIntentActivities(intent, 0);

		// When the component resolves, it is started with the same flags as the URI launches and
		// the task ends.
		if (apps.size() > 0) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
			delegate.getActivity().startActivity(intent);
			delegate.taskFinished();
		}
		else {
		    // On failure the task stays open: an error tone plays, a long toast suggests getting
		    // the maps app, and the error is logged under "car-nav-launch-error".
		    delegate.playErrorToneAndMessage(TTSRequest.getNotification(R.string.car_tts_ERROR_OCCURRED, delegate.getActivity()));
			
			String message = BelvirenApplication.getInstance().getResources().getString(R.string.car_nav_download_maps);
			Toast.makeText(delegate.getActivity(),message , Toast.LENGTH_LONG).show();
			UserLoggingEngine.getInstance().errorDisplayed("car-nav-launch-error", message);
		}
	}

}
