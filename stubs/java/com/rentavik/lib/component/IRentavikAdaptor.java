// Stand-in for the Rentavik ad SDK's ad-network adaptor contract (com.rentavik.lib.component
// .IRentavikAdaptor), which cannot be had. The stand-in SDK creates no adaptors.
package com.rentavik.lib.component;

import android.view.View;

import com.rentavik.lib.network.beans.TrackClickResult;

public interface IRentavikAdaptor {

	enum RentavikAdType {
		BANNER_AD_TYPE, INTERSTITIAL_AD_TYPE
	}

	enum AdaptorAction {
		PRECACHE_INTERSTITIAL("precacheInterstitial");

		private final String code;

		AdaptorAction(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	View getNewAd();

	View precacheAd();

	RentavikAdType getAdType();

	String getNetworkName();

	void handleTrackClickResponse(TrackClickResult clickResult);

	void destroy();

	boolean supports(String action);

	void precacheInterstitialAd();

	void showPrecachedInterstitialAd();
}
