package com.belviren.client.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.belviren.client.billing.Consts.PurchaseState;
import com.belviren.client.billing.Consts.ResponseCode;
import com.belviren.client.logging.Logger;

/**
 * Hears the outcomes of billing requests for one activity, once registered with ResponseHandler.
 * The activity starts the Market's checkout page when the Market gives one, and purchase-state
 * changes are posted to the handler.
 */
public abstract class PurchaseObserver {
	private static final Logger log = Logger.getLogger(PurchaseObserver.class);

	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	/** Whether the Market takes in-app purchases on this device. */
	public abstract void onBillingSupported(boolean supported);

	/** An item was purchased, canceled or refunded, as the Market reports it. */
	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime,
			String developerPayload);

	/** The Market's answer to a purchase request. */
	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, ResponseCode responseCode);

	/** The Market's answer to a restore of earlier purchases. */
	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, ResponseCode responseCode);

	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			log.info("checkout page not started: " + e);
		}
	}

	void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId, final int quantity,
			final long purchaseTime, final String developerPayload) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}
}
