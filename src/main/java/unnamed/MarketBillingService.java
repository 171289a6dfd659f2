package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client side of the market's in-app billing service (AIDL interface
 * com.android.vending.billing.IMarketBillingService).
 */
public interface MarketBillingService extends IInterface {

	/**
	 * Request and reply travel as Bundles; the keys and values are set by the caller.
	 */
	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;
}
