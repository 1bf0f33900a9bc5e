package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android Market's in-app billing service (protocol version 1), the one bound with
 * com.android.vending.billing.MarketBillingService.BIND. Plain: it takes no money and shows no
 * checkout page. It says billing is supported, restores the purchases on record (none) and refuses
 * every purchase request: the answer to it is a RESPONSE_CODE broadcast with RESULT_ERROR (6).
 * Only setPaid(true), which tests call, makes it accept purchases; an accepted one is answered with
 * RESULT_OK and a PURCHASE_STATE_CHANGED broadcast (unsigned order data, state 0 = purchased), and
 * is restored from then on. Broadcasts go to the requesting package, RESPONSE_CODE first.
 */
public class MarketBillingService extends Service {

	public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";

	private static final int RESULT_OK = 0;
	private static final int RESULT_ERROR = 6;

	private boolean paid;

	private long nextRequestId = 1;

	private final List<String> purchased = new ArrayList<String>();

	private final IMarketBillingService.Stub binder = new IMarketBillingService.Stub() {
		public Bundle sendBillingRequest(Bundle request) {
			return answer(request);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Lets purchases through (true) or refuses them (false, the default). */
	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}

	private synchronized Bundle answer(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		Bundle response = new Bundle();
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putInt("RESPONSE_CODE", RESULT_OK);
		} else if ("REQUEST_PURCHASE".equals(method)) {
			long id = nextRequestId++;
			response.putInt("RESPONSE_CODE", RESULT_OK);
			response.putLong("REQUEST_ID", id);
			String item = request.getString("ITEM_ID");
			if (paid && item != null) {
				purchased.add(item);
				sendResponseCode(packageName, id, RESULT_OK);
				List<String> items = new ArrayList<String>();
				items.add(item);
				sendPurchaseStateChanged(packageName, items, 0, request.getString("DEVELOPER_PAYLOAD"));
			} else {
				sendResponseCode(packageName, id, RESULT_ERROR);
			}
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			long id = nextRequestId++;
			response.putInt("RESPONSE_CODE", RESULT_OK);
			response.putLong("REQUEST_ID", id);
			sendResponseCode(packageName, id, RESULT_OK);
			if (!purchased.isEmpty()) {
				sendPurchaseStateChanged(packageName, purchased, request.getLong("NONCE"), null);
			}
		} else {
			response.putInt("RESPONSE_CODE", RESULT_ERROR);
		}
		return response;
	}

	private void sendResponseCode(String packageName, long requestId, int code) {
		Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName);
		intent.putExtra("request_id", requestId);
		intent.putExtra("response_code", code);
		sendBroadcast(intent);
	}

	private void sendPurchaseStateChanged(String packageName, List<String> items, long nonce, String payload) {
		try {
			JSONArray orders = new JSONArray();
			long now = System.currentTimeMillis();
			for (String item : items) {
				JSONObject order = new JSONObject();
				order.put("orderId", "standin." + item);
				order.put("packageName", packageName);
				order.put("productId", item);
				order.put("purchaseTime", now);
				order.put("purchaseState", 0);
				if (payload != null) {
					order.put("developerPayload", payload);
				}
				orders.put(order);
			}
			JSONObject data = new JSONObject();
			data.put("nonce", nonce);
			data.put("orders", orders);
			Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(packageName);
			intent.putExtra("inapp_signed_data", data.toString());
			intent.putExtra("inapp_signature", "");
			sendBroadcast(intent);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
