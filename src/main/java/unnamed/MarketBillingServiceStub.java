package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder glue for MarketBillingService in the form the AIDL tool generates: asInterface wraps the
 * market's binder in a proxy that sends each call as a transaction.
 */
public abstract class MarketBillingServiceStub extends Binder implements MarketBillingService {

	public static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
	static final int TRANSACTION_sendBillingRequest = IBinder.FIRST_CALL_TRANSACTION;

	public MarketBillingServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static MarketBillingService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface local = obj.queryLocalInterface(DESCRIPTOR);
		if (local instanceof MarketBillingService) {
			return (MarketBillingService) local;
		}
		return new Proxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_sendBillingRequest:
			data.enforceInterface(DESCRIPTOR);
			Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
			Bundle result = sendBillingRequest(request);
			reply.writeNoException();
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		default:
			return super.onTransact(code, data, reply, flags);
		}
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
				data.writeInterfaceToken(DESCRIPTOR);
				if (bundle != null) {
					data.writeInt(1);
					bundle.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				remote.transact(TRANSACTION_sendBillingRequest, data, reply, 0);
				reply.readException();
				return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
			} finally {
				reply.recycle();
				data.recycle();
			}
		}
	}
}
