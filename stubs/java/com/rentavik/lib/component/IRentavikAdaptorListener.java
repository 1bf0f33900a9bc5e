// Stand-in for the Rentavik ad SDK's ad event callbacks (com.rentavik.lib.component
// .IRentavikAdaptorListener), which cannot be had.
package com.rentavik.lib.component;

public interface IRentavikAdaptorListener {

	void didLoad(String networkName, boolean isInterstitial);

	void failedToLoad(String networkName, boolean isInterstitial, String cause);

	void adWasClicked(String networkName, boolean isInterstitial);
}
