/*
 * Gives a MarketBillingService for a bound service's binder. asInterface() returns the local
 * object when the service is in the same process. Otherwise it returns a Proxy that marshals
 * sendBillingRequest() into a binder transaction and unmarshals the reply.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder glue for MarketBillingService in the form the AIDL tool generates: asInterface wraps the
 * market's binder in a proxy that sends each call as a transaction.
 */
public final class MarketBillingServiceStub {

	public static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
	static final int TRANSACTION_sendBillingRequest = IBinder.FIRST_CALL_TRANSACTION;

	private MarketBillingServiceStub() {
	}

	public static MarketBillingService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		// Inside the same process the binder can return the service object itself, so calls skip
		// parceling.
		IInterface local = obj.queryLocalInterface(DESCRIPTOR);
		if (local instanceof MarketBillingService) {
			return (MarketBillingService) local;
		}
		return new Proxy(obj);
	}

	private static final class Proxy implements MarketBillingService {
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}

		@Override
		public Bundle sendBillingRequest(Bundle bundle) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				// The request is written as the interface token, then a 1/0 presence flag, then
				// the bundle when present. The service must read in this order.
				data.writeInterfaceToken(DESCRIPTOR);
				if (bundle != null) {
					data.writeInt(1);
					bundle.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				remote.transact(TRANSACTION_sendBillingRequest, data, reply, 0);
				// readException() rethrows an exception the service wrote into the reply before
				// the result flag and bundle are read.
				reply.readException();
				return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
			} finally {
				// The finally block recycles both parcels even when transact or readException
				// throws.
				reply.recycle();
				data.recycle();
			}
		}
	}
}
