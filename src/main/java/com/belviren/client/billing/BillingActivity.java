/*
 * Runs an in-app purchase for one product: it first asks the billing service to restore earlier
 * transactions, waits two seconds for restored purchase states, and only then sends a purchase
 * request. Billing callbacks arrive through a nested purchase observer registered with
 * ResponseHandler. They post the codes 0, 1 and 2 to finishHandler, which then cancels (or moves
 * on to the purchase), shows an error dialog, or shows the success dialog. The isRestoring flag
 * decides whether a cancel or an error means "go on to purchase" or "really stop". The isFinishing
 * flag keeps the activity from finishing twice.
 */
package com.belviren.client.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belviren.client.R;
import com.belviren.client.ui.VLActivityBase;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.util.StringUtils;

/**
 * Launched for in-app purchase flow
 */
public class BillingActivity extends VLActivityBase {

    public static final String EXTRA_ACTION = "com.belviren.client.billing.BillingActivity.EXTRA_ACTION";
    public static final String EXTRA_ACTION_PURCHASE = "com.belviren.client.billing.BillingActivity.EXTRA_ACTION_PURCHASE";
    public static final String EXTRA_PURCHASE_PRODUCT = "com.belviren.client.billing.BillingActivity.EXTRA_PURCHASE_PRODUCT";

    /**
     * The {@link BillingService}. Used to make billing requests.
     */
    private BillingService mBillingService;
    /**
     * The {@link PurchaseObserver} for monitoring transactions.
     */
    private PurchaseObserver purchaseObserver;
    private Handler handler;
    private String productId;
    private boolean isFinishing = false;
    /**
     * True from launch until tryPurchase sends the first purchase request; while it is set,
     * finishWithCancel and showErrorDialog turn into a purchase attempt instead of closing.
     */
    private boolean isRestoring = true;
    private Handler finishHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.billing_main);

        handler = new Handler();

        // local purchase observer
        purchaseObserver = new BelvirenPurchaseObserver(handler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);

        ResponseHandler.register(purchaseObserver);

        // Message codes for finishHandler; clearMessages, handleError and the observer use the
        // same numbers 0, 1 and 2 as literals, so they must stay in step.
        final int MSG_FINISH = 0;
        final int MSG_SHOW_ERROR = 1;
        final int MSG_SUCCESS = 2;
        // Created in onCreate, so its messages are handled on the activity's main thread, where
        // the dialogs are shown.
        finishHandler = new Handler(){
            @Override
            public void handleMessage( final Message msg )
            {
                switch (msg.what) {
                case MSG_FINISH:
                    finishWithCancel();
                    break;
                case MSG_SHOW_ERROR:
                    showErrorDialog(msg.arg1);
                    break;
                case MSG_SUCCESS:
                    handleSuccessfulPurchase();
                    break;
                }
            }
        };
    }

    @Override
    public void onFirstView()
    {
        // If billing is not supported, the error path runs and the intent extras are never read.
        if (mBillingService.checkBillingSupported()) {
            // supported
        }
        else {
            // fail
            handleError(R.string.ads_remove_ads_old_market);
            return;
        }

        String action = getIntent().getStringExtra(EXTRA_ACTION);
        if (StringUtils.isNullOrWhiteSpace(action)) {
            return;
        }
        if (EXTRA_ACTION_PURCHASE.equals(action)) {
            productId = getIntent().getStringExtra(EXTRA_PURCHASE_PRODUCT);
            if (StringUtils.isNullOrWhiteSpace(productId)) {
                // A missing or blank product extra falls back to the remove-ads product.
                productId = BillingManager.PRODUCT_REMOVE_ADS;
            }

            // The purchase is not requested here; it follows once the restore answers and the
            // delayed message 0 fires, unless a restored purchase arrives first.
            mBillingService.restoreTransactions();
        }
        else {
            finishWithCancel();
        }
    }

    /**
     * While restoring, this moves the flow on to the purchase request; afterwards it closes with
     * RESULT_CANCELED, at most once because of isFinishing.
     */
    private synchronized void finishWithCancel() {
        if (isRestoring) {
            tryPurchase();
        }
        else if (!isFinishing) {
            setResult(RESULT_CANCELED);
            finish();
            isFinishing = true;
        }
    }

    private synchronized void finishWithSuccess() {
        if (!isFinishing) {
            // The result code is REQUEST_CODE_PURCHASE_COMPLETE (8000), the same value the caller
            // passes as its request code.
            setResult(BillingManager.REQUEST_CODE_PURCHASE_COMPLETE);
            finish();
            isFinishing = true;
        }
    }

    private void tryPurchase() {
        if (isRestoring) {
            // Cleared before the request, so a later call, such as one from a cancel, does nothing
            // here.
            isRestoring = false;
            boolean requestPurchaseSuccess = mBillingService.requestPurchase(productId, null);
            if (!requestPurchaseSuccess) {
                // isRestoring is already false at this point, so this error shows the dialog
                // instead of retrying the purchase.
                handleError(R.string.ads_remove_ads_old_market);
            }
        }
    }

    /**
     * Drops any pending cancel, error or success message so only the newest outcome is handled;
     * for example, a success arriving within the two-second restore delay removes the queued
     * message 0.
     */
    private void clearMessages(){
        finishHandler.removeMessages(0);
        finishHandler.removeMessages(1);
        finishHandler.removeMessages(2);
    }
    private void handleError(final int resourceId) {
        clearMessages();
        // Code 1 carries the string resource in arg1, which showErrorDialog reads back.
        finishHandler.sendMessage(finishHandler.obtainMessage(1, resourceId, 0));
    }

    private void showErrorDialog(final int resourceId) {
        // An error during the restore phase does not stop the flow; it goes on to request the
        // purchase.
        if (isRestoring) {
            tryPurchase();
        }
        else {
            AlertDialog alert = new AlertDialog.Builder(this)
            .setTitle(R.string.ads_remove_ads_short)
            .setMessage(resourceId)
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishWithCancel();
                }   
            })
            .setNegativeButton(getString(R.string.ads_remove_ads_open_android_market), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent marketIntent = ActivityUtil.getIntentForActivity(BillingActivity.this, 
                                    "com.android.vending", "com.android.vending.AssetBrowserActivity");
                    if (marketIntent == null) {
                        marketIntent = new Intent (Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belviren.client"));
                    }
                    startActivity(marketIntent);
                    finishWithCancel();
                }   
            })
            .setCancelable(true)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finishWithCancel();
                }
            })
            .create();
        
        alert.show();
        }
    }

    private void handleSuccessfulPurchase() {
        // Both ways out of this dialog, OK or cancel, end with finishWithSuccess.
        AlertDialog alert = new AlertDialog.Builder(this)
            .setTitle(R.string.ads_remove_ads_short)
            .setMessage(R.string.ads_remove_ads_purchased)
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishWithSuccess();
                }   
            })
            .setCancelable(true)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finishWithSuccess();
                }
            })
            .create();
        
        alert.show();
    }

    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market
     * sends messages to this application so that we can update the UI.
     */
    private class BelvirenPurchaseObserver extends PurchaseObserver {
        public BelvirenPurchaseObserver(Handler handler) {
            super(BillingActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            if (!supported) {
                handleError(R.string.ads_remove_ads_old_market);
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            if (BillingManager.PRODUCT_REMOVE_ADS.equals(itemId)) {
                if (purchaseState == Consts.PurchaseState.PURCHASED) {
                    // The purchase is recorded before the success message is posted, so the ad
                    // flag is set even if the dialog is never answered.
                    BillingManager.registerInAppPurchase(itemId);

                    clearMessages();
                    finishHandler.sendEmptyMessage(2);
                    return;
                }
                else {
                    BillingManager.registerPurchaseRevocation(itemId);
                }
            }
            // Any other item or state ends here: during restore this starts the purchase, and
            // afterwards it cancels.
            finishWithCancel();
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            // RESULT_OK needs no action here; the outcome arrives later through
            // onPurchaseStateChange.
            if (responseCode != Consts.ResponseCode.RESULT_OK) {
                if(responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                    finishWithCancel();
                }
                else {
                    handleError(R.string.ads_remove_ads_error);
                }
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // Waits 2000 ms for restored purchase states. If none reports a purchased
                // remove-ads item, message 0 reaches finishWithCancel, which calls tryPurchase
                // because isRestoring is still true.
                finishHandler.sendEmptyMessageDelayed(0, 2000);
            }
            else {
                handleError(R.string.ads_remove_ads_error);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ResponseHandler.register(purchaseObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistered while the activity is stopped, and registered again in onStart.
        ResponseHandler.unregister(purchaseObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBillingService.unbind();
    }

}
