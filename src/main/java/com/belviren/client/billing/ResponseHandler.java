package com.belviren.client.billing;

import android.app.PendingIntent;
import android.content.Intent;

import com.belviren.client.billing.Consts.PurchaseState;
import com.belviren.client.billing.Consts.ResponseCode;

/**
 * Passes the Market's answers on to the registered PurchaseObserver. With none registered (no
 * purchase screen open) they are dropped.
 */
public class ResponseHandler {

	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	private static synchronized PurchaseObserver observer() {
		return sPurchaseObserver;
	}

	static void checkBillingSupportedResponse(boolean supported) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.onBillingSupported(supported);
		}
	}

	static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.startBuyPageActivity(pendingIntent, intent);
		}
	}

	/** A purchased item counts once; a canceled or refunded one not at all. */
	static void purchaseResponse(PurchaseState purchaseState, String productId, long purchaseTime, String developerPayload) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			int quantity = purchaseState == PurchaseState.PURCHASED ? 1 : 0;
			observer.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
		}
	}

	static void responseCodeReceived(BillingService.RequestPurchase request, ResponseCode responseCode) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.onRequestPurchaseResponse(request, responseCode);
		}
	}

	static void responseCodeReceived(BillingService.RestoreTransactions request, ResponseCode responseCode) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.onRestoreTransactionsResponse(request, responseCode);
		}
	}
}
