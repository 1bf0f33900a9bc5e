package com.belviren.client.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.belviren.client.billing.Consts.PurchaseState;
import com.belviren.client.billing.Consts.ResponseCode;
import com.belviren.client.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Sends billing requests to the Android Market's billing service. The activity that owns it sets
 * its context, and it binds to the Market on the first request; requests made before the binding
 * is up wait for it. The Market answers a request at once with a request id, and later with a
 * RESPONSE_CODE broadcast for that id (and PURCHASE_STATE_CHANGED broadcasts for the items), which
 * BillingReceiver hands to checkResponseCode and purchaseStateChanged. Outcomes reach the
 * PurchaseObserver registered with ResponseHandler.
 */
public class BillingService extends Service implements ServiceConnection {
	private static final Logger log = Logger.getLogger(BillingService.class);

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Requests sent and waiting for their RESPONSE_CODE broadcast, by request id. */
	private static final HashMap<Long, BillingRequest> sSentRequests = new HashMap<Long, BillingRequest>();

	private IMarketBillingService mService;

	private boolean mBinding;

	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	/**
	 * One request to the Market.
	 */
	abstract class BillingRequest {
		private long mRequestId;

		/**
		 * Sends the request now when bound, else queues it and binds. False when the Market
		 * can't be reached.
		 */
		boolean runRequest() {
			if (mService != null) {
				return runIfConnected();
			}
			if (mBinding || bindToMarketBillingService()) {
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		boolean runIfConnected() {
			try {
				mRequestId = run();
				if (mRequestId >= 0) {
					synchronized (sSentRequests) {
						sSentRequests.put(mRequestId, this);
					}
				}
				return true;
			} catch (RemoteException e) {
				log.info("billing request failed: " + e);
				mService = null;
				return false;
			}
		}

		/**
		 * Sends the request; returns its id, or Consts.BILLING_RESPONSE_INVALID_REQUEST_ID when no
		 * later answer is due.
		 */
		protected abstract long run() throws RemoteException;

		/** The Market's final answer (or the failure to reach it). */
		protected void responseCodeReceived(ResponseCode responseCode) {
		}

		protected Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
			return request;
		}

		/**
		 * Sends a request that is answered later: a refusal at once is its answer.
		 */
		protected long sendAnsweredLater(Bundle request) throws RemoteException {
			Bundle response = mService.sendBillingRequest(request);
			ResponseCode code = ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE,
					ResponseCode.RESULT_ERROR.ordinal()));
			long requestId = response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
			if (code != ResponseCode.RESULT_OK || requestId < 0) {
				responseCodeReceived(code == ResponseCode.RESULT_OK ? ResponseCode.RESULT_ERROR : code);
				return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
			}
			PendingIntent checkout = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			if (checkout != null) {
				ResponseHandler.buyPageIntentResponse(checkout, new Intent());
			}
			return requestId;
		}
	}

	class CheckBillingSupported extends BillingRequest {
		@Override
		protected long run() throws RemoteException {
			Bundle response = mService.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
			int code = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal());
			ResponseHandler.checkBillingSupportedResponse(ResponseCode.valueOf(code) == ResponseCode.RESULT_OK);
			return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.checkBillingSupportedResponse(false);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
			return sendAnsweredLater(request);
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
			request.putLong(Consts.BILLING_REQUEST_NONCE, RANDOM.nextLong());
			return sendAnsweredLater(request);
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public BillingService() {
		super();
	}

	/** Used when the service is made by an activity rather than started. */
	public void setContext(Context context) {
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * True when the question was put to the Market (or waits for the binding); the answer comes
	 * through PurchaseObserver.onBillingSupported.
	 */
	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public void restoreTransactions() {
		new RestoreTransactions().runRequest();
	}

	public void unbind() {
		try {
			unbindService(this);
		} catch (IllegalArgumentException e) {
			// never bound
		}
		mService = null;
		mBinding = false;
	}

	private boolean bindToMarketBillingService() {
		try {
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
			mBinding = bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			log.info("can't bind to the Market: " + e);
			mBinding = false;
		}
		return mBinding;
	}

	/**
	 * Runs the waiting requests, or, when the binding brings no billing service, answers each of
	 * them as unavailable.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		mBinding = false;
		mService = IMarketBillingService.Stub.asInterface(service);
		while (!mPendingRequests.isEmpty()) {
			BillingRequest request = mPendingRequests.removeFirst();
			if (mService == null || !request.runIfConnected()) {
				request.responseCodeReceived(ResponseCode.RESULT_BILLING_UNAVAILABLE);
			}
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	/** A RESPONSE_CODE broadcast: the final answer to a request sent earlier. */
	static void checkResponseCode(long requestId, ResponseCode responseCode) {
		BillingRequest request;
		synchronized (sSentRequests) {
			request = sSentRequests.remove(requestId);
		}
		if (request != null) {
			request.responseCodeReceived(responseCode);
		}
	}

	/**
	 * A PURCHASE_STATE_CHANGED broadcast: the orders in its JSON data, each passed on with its
	 * product, state, time and payload.
	 */
	static void purchaseStateChanged(String signedData) {
		if (signedData == null) {
			return;
		}
		try {
			JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				ResponseHandler.purchaseResponse(PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.getLong("purchaseTime"), order.optString("developerPayload", null));
			}
		} catch (JSONException e) {
			log.info("unreadable purchase data: " + e);
		}
	}
}
