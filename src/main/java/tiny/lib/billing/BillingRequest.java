package tiny.lib.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * One call to the market's billing service. runRequest sends it at once when the service is bound,
 * otherwise binds and queues it until BillingService.onServiceConnected.
 */
abstract class BillingRequest {

	private final BillingService service;
	private final int startId;
	/**
	 * Whatever execute returned. Only ids that are not negative are registered for later
	 * responses.
	 */
	protected long requestId;

	BillingRequest(BillingService service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	final int getStartId() {
		return startId;
	}

	/**
	 * Sends the request if the market service is bound. False when it is not, or the call failed.
	 */
	final boolean isSent() {
		// Null when the market service is unbound or was reset after a RemoteException.
		if (BillingService.marketService != null) {
			try {
				requestId = execute();
				if (requestId >= 0) {
					// Registered so that a later RESPONSE_CODE for this id finds the request.
					BillingService.requestsById.put(Long.valueOf(requestId), this);
				}
				// True even for a negative id, because the call itself went out.
				return true;
			} catch (RemoteException e) {
				// Falls through to false, so runRequest binds and queues the request again.
				onRemoteException(e);
			}
		}
		return false;
	}

	final boolean runRequest() {
		if (isSent()) {
			return true;
		}
		if (service.bindToMarketService()) {
			// Sent from onServiceConnected once the bind completes.
			BillingService.pendingRequests.add(this);
			return true;
		}
		return false;
	}

	protected abstract long execute() throws RemoteException;

	protected void onRemoteException(RemoteException e) {
		Log.w("BillingService", "remote billing service crashed");
		BillingService.marketService = null;
	}

	protected void onResponseCode(ResponseCode code) {
	}

	protected Bundle makeRequestBundle(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", service.getPackageName());
		return request;
	}

	protected void processResponse(Bundle response) {
		ResponseCode code = ResponseCode.fromOrdinal(response.getInt("RESPONSE_CODE",
				ResponseCode.RESULT_ERROR.ordinal()));
		Log.i("BillingService", getClass().getSimpleName() + " received " + code);
		// RESULT_OK is only logged; onResponseCode sees every other code.
		if (code != ResponseCode.RESULT_OK) {
			onResponseCode(code);
		}
	}
}
