package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the interface of Android Market's in-app billing service (version 1), which an app
 * binds to with the action com.android.vending.billing.MarketBillingService.BIND; the Market
 * itself stands in as MarketBillingService. Only the in-process form is here: asInterface gives
 * the binder's local interface, and null for a binder without one (no Market).
 */
public interface IMarketBillingService extends IInterface {

	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IMarketBillingService ? (IMarketBillingService) local : null;
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
