package com.belviren.client.ads;

import android.view.View;

import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.ui.RentavikView;
import com.belviren.client.vvs.LaunchExternalInfoActivityRequestManager;

/**
 * Follows the ads of one ad view: the view shows while it holds an ad and hides when loading
 * fails, and each ad shown or clicked is reported to the server.
 */
public class RentavikAdListenerBase implements IRentavikAdaptorListener
{
	protected final RentavikView adView;

	public RentavikAdListenerBase(RentavikView adView) {
		this.adView = adView;
	}

	@Override
	public void didLoad(String networkName, boolean isInterstitial) {
		adView.setVisibility(View.VISIBLE);
		report(LaunchExternalInfoActivityRequestManager.ACTION_DISPLAY_AD_SHOWN, networkName);
	}

	@Override
	public void failedToLoad(String networkName, boolean isInterstitial, String cause) {
		adView.setVisibility(View.GONE);
	}

	@Override
	public void adWasClicked(String networkName, boolean isInterstitial) {
		report(LaunchExternalInfoActivityRequestManager.ACTION_DISPLAY_AD_CLICKED, networkName);
	}

	/**
	 * Sends e.g. {network:"rentavikScript"}, in the form billing uses for its purchase report.
	 */
	private void report(String action, String networkName) {
		new LaunchExternalInfoActivityRequestManager().sendInfoActivityRequest(action,
				"{network:\"" + networkName + "\"}");
	}
}
