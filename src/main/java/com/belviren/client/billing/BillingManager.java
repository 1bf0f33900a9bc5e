/*
 * Static entry points for the billing flow. getPurchaseIntent and startPurchaseFlow launch
 * BillingActivity for a result with request code 8000. The register methods, called from that
 * activity's observer, switch the ad-removal flag in AdvertisingManager on or off.
 */
package com.belviren.client.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belviren.client.ads.AdvertisingManager;
import com.belviren.client.vvs.LaunchExternalInfoActivityRequestManager;

public class BillingManager {

    static final String PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public static final String PRODUCT_REMOVE_ADS = "remove_ads";
    public static final String[] AVAILABLE_PRODUCTS = new String[] { PRODUCT_REMOVE_ADS };

    /**
     * Return Intent that can be started for activity result with {@link #REQUEST_CODE_PURCHASE_COMPLETE}
     */
    public static Intent getPurchaseIntent(String productCode, Context context) {
        // The action extra must equal EXTRA_ACTION_PURCHASE; any other action makes
        // BillingActivity close without a purchase.
        Intent intent = new Intent(context, BillingActivity.class);
        intent.putExtra(BillingActivity.EXTRA_ACTION, BillingActivity.EXTRA_ACTION_PURCHASE);
        intent.putExtra(BillingActivity.EXTRA_PURCHASE_PRODUCT, productCode);
        return intent;
    }

    public static final int REQUEST_CODE_PURCHASE_COMPLETE = 8000;
    public static final int RESULT_PURCHASE_COMPLETE = Activity.RESULT_FIRST_USER + 1;

    public static void startPurchaseFlow (String productCode, Activity parentActivity) {
        parentActivity.startActivityForResult(getPurchaseIntent(productCode, parentActivity), REQUEST_CODE_PURCHASE_COMPLETE);
    }

    /**
     * Only the remove-ads product has an effect; any other id, or null, is ignored.
     */
    public static void registerPurchaseRevocation(String productId) {
        if (PRODUCT_REMOVE_ADS.equals(productId)) {
            AdvertisingManager.setUserPaidToRemoveAds(false);
        }
    }

    public static void registerInAppPurchase(String productId) {
        if (PRODUCT_REMOVE_ADS.equals(productId)) {
            AdvertisingManager.setUserPaidToRemoveAds(true);

            LaunchExternalInfoActivityRequestManager mgr = new LaunchExternalInfoActivityRequestManager();
            // For productId remove_ads the data is {product_id:"remove_ads"}, sent under the name
            // InAppPurchase.
            String data = "{product_id:\"" + productId + "\"}";
            mgr.sendInfoActivityRequest("InAppPurchase", data);
        }
    }
}
