package com.belviren.client.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belviren.client.billing.Consts.ResponseCode;

/**
 * Receives the Android Market's billing broadcasts (declared in the manifest) and hands them to
 * BillingService: the answer to a request, and the orders whose purchase state changed.
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
			long requestId = intent.getLongExtra(Consts.INAPP_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
			int code = intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal());
			BillingService.checkResponseCode(requestId, ResponseCode.valueOf(code));
		} else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			BillingService.purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
		}
	}
}
