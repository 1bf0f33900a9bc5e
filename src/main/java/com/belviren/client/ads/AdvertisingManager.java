package com.belviren.client.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.rentavik.lib.ui.RentavikView;
import com.belviren.client.billing.BillingManager;
import com.belviren.client.settings.Settings;

/**
 * Decides whether the program shows ads. A user sees them unless any of three things frees them
 * from ads: having paid to remove them, being in the group kept free of ads, or being in the
 * approved group. The two groups are settings the server's configuration sets.
 */
public class AdvertisingManager
{
	static final String SETTING_USER_PAID = "ads_user_paid_to_remove";
	static final String SETTING_OPT_OUT_GROUP = "ads_opt_out_group";
	static final String SETTING_APPROVED_GROUP = "ads_approved_group";

	/**
	 * The Market app, through which the removal is bought.
	 */
	private static final String MARKET_PACKAGE = "com.android.vending";

	public static boolean areAdsEnabled() {
		return !hasUserPaidToRemoveAds() && !isUserInAdOptOutGroup() && !isUserInApprovedGroup();
	}

	public static boolean hasUserPaidToRemoveAds() {
		return Settings.getBoolean(SETTING_USER_PAID, false);
	}

	/**
	 * Set by billing when the removal is bought, and cleared when the purchase is revoked.
	 */
	public static void setUserPaidToRemoveAds(boolean paid) {
		Settings.setBoolean(SETTING_USER_PAID, paid);
	}

	public static boolean isUserInAdOptOutGroup() {
		return Settings.getBoolean(SETTING_OPT_OUT_GROUP, false);
	}

	public static boolean isUserInApprovedGroup() {
		return Settings.getBoolean(SETTING_APPROVED_GROUP, false);
	}

	public static boolean isMarketAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(MARKET_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Points the banner at the activity's ad zone, and hides it when no ads are shown.
	 */
	public static void initAdView(Activity activity, RentavikView adView, String adZoneId) {
		adView.setViewId(adZoneId);
		adView.setVisibility(areAdsEnabled() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Opens the purchase of the ad removal; billing records the outcome.
	 */
	public static void startRemoveAdsPurchaseFlow(Activity activity) {
		BillingManager.startPurchaseFlow(BillingManager.PRODUCT_REMOVE_ADS, activity);
	}
}
