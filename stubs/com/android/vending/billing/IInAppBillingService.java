/*
 * Stand-in for Google Play's in-app billing (version 3) AIDL interface, which no registry serves.
 * It has only the calls that MainActivity makes, written from those callers and the public
 * billing documentation. On a device the app binds Play's store service through the intent
 * "com.android.vending.billing.InAppBillingService.BIND"; here a test or the start registers
 * StandInBillingStore for that intent.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null for null, otherwise the binder's local interface (no remote proxy is rebuilt).
		 */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IInAppBillingService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
