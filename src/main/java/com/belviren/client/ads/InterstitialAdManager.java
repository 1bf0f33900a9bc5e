package com.belviren.client.ads;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.rentavik.lib.ui.RentavikView;
import com.belviren.client.R;
import com.belviren.client.ui.RelativeLayout;

/**
 * The full-screen ad an activity may show as it closes. The ad is requested when the manager is
 * made, so that it is ready by then; show() puts it up only if one has loaded, and otherwise just
 * finishes the activity. The ad screen offers the purchase that removes ads.
 */
public class InterstitialAdManager
{
	private final Activity activity;
	private final View view;
	private final RentavikView adView;

	private boolean loaded = false;
	private boolean shown = false;
	private boolean cancelled = false;

	/**
	 * @param container the activity's root container, which the ad screen will fill
	 */
	public InterstitialAdManager(String adZoneId, RelativeLayout container, final Activity activity) {
		this.activity = activity;
		view = LayoutInflater.from(activity).inflate(R.layout.ads_interstitial, container, false);
		adView = (RentavikView) view.findViewById(R.id.interstitialAdView);
		AdvertisingManager.initAdView(activity, adView, adZoneId);
		adView.setRentavikAdListener(new RentavikAdListenerBase(adView) {
			@Override
			public void didLoad(String networkName, boolean isInterstitial) {
				super.didLoad(networkName, isInterstitial);
				loaded = true;
			}

			@Override
			public void failedToLoad(String networkName, boolean isInterstitial, String cause) {
				super.failedToLoad(networkName, isInterstitial, cause);
				loaded = false;
			}
		});
		view.findViewById(R.id.button_remove_ads).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdvertisingManager.startRemoveAdsPurchaseFlow(activity);
			}
		});
		adView.sendRequestForAd();
	}

	/**
	 * The ad screen, which the activity puts in place of its content before calling show().
	 */
	public View getView() {
		return view;
	}

	public void show() {
		if (loaded && !cancelled) {
			shown = true;
			adView.onShowActivity();
		}
		else {
			activity.finish();
		}
	}

	public boolean isShown() {
		return shown;
	}

	/**
	 * Back leaves the ad and, with it, the activity.
	 */
	public void onBackPressed() {
		shown = false;
		activity.finish();
	}

	public void onResume() {
		if (!cancelled) {
			adView.onShowActivity();
		}
	}

	public void onPause() {
		adView.onHideActivity();
	}

	public void onDestroy() {
		adView.destroy();
	}

	/**
	 * Called once ads are off, for instance after the removal was bought: no ad is shown from now
	 * on, even a loaded one.
	 */
	public void cancel() {
		cancelled = true;
	}
}
