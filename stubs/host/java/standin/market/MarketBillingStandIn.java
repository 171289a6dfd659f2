// Stand-in for the market app's in-app billing service (IMarketBillingService, bound with
// com.android.vending.billing.MarketBillingService.BIND): it answers every request unpaid. A purchase
// comes back cancelled, a restore finds no orders, and it never sends signed purchase data.
package standin.market;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

public final class MarketBillingStandIn extends Binder {

	public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
	public static final ComponentName COMPONENT = new ComponentName("com.android.vending",
			"com.android.vending.billing.MarketBillingService");

	/** Response codes of the market billing protocol. */
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_DEVELOPER_ERROR = 5;

	private final Context context;
	private final Handler handler;
	private final List<Bundle> requests = new ArrayList<Bundle>();
	private long lastRequestId;
	private volatile int billingSupportCode = RESULT_OK;

	public MarketBillingStandIn(Context context) {
		this.context = context.getApplicationContext();
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Makes the app's bind to the market billing action reach a new stand-in.
	 */
	public static MarketBillingStandIn install(Application app) {
		MarketBillingStandIn service = new MarketBillingStandIn(app);
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BIND_ACTION).setPackage(COMPONENT.getPackageName()), COMPONENT, service);
		return service;
	}

	/**
	 * The answer to CHECK_BILLING_SUPPORTED (RESULT_OK, or e.g. RESULT_BILLING_UNAVAILABLE).
	 */
	public void setBillingSupportCode(int code) {
		billingSupportCode = code;
	}

	/**
	 * Copies of the requests received so far, oldest first.
	 */
	public synchronized List<Bundle> getRequests() {
		return new ArrayList<Bundle>(requests);
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code == INTERFACE_TRANSACTION) {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		if (code != IBinder.FIRST_CALL_TRANSACTION) {
			return super.onTransact(code, data, reply, flags);
		}
		data.enforceInterface(DESCRIPTOR);
		Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
		Bundle response = sendBillingRequest(request);
		reply.writeNoException();
		reply.writeInt(1);
		response.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		return true;
	}

	synchronized Bundle sendBillingRequest(Bundle request) {
		requests.add(new Bundle(request));
		Bundle response = new Bundle();
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		if (TextUtils.isEmpty(method) || TextUtils.isEmpty(packageName) || request.getInt("API_VERSION", 0) < 1) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return response;
		}
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			String type = request.getString("ITEM_TYPE");
			boolean knownType = type == null || "inapp".equals(type);
			response.putInt("RESPONSE_CODE", knownType ? billingSupportCode : RESULT_BILLING_UNAVAILABLE);
		} else if ("REQUEST_PURCHASE".equals(method)) {
			if (billingSupportCode != RESULT_OK) {
				response.putInt("RESPONSE_CODE", billingSupportCode);
			} else if (TextUtils.isEmpty(request.getString("ITEM_ID"))) {
				response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			} else {
				// No checkout screen: the buyer cannot pay here, so the purchase ends cancelled.
				answerLater(response, packageName, RESULT_USER_CANCELED);
			}
		} else if ("RESTORE_TRANSACTIONS".equals(method) || "GET_PURCHASE_INFORMATION".equals(method)) {
			if (!request.containsKey("NONCE")) {
				response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			} else {
				// No orders exist, so no PURCHASE_STATE_CHANGED follows.
				answerLater(response, packageName, RESULT_OK);
			}
		} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
			answerLater(response, packageName, RESULT_OK);
		} else {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		}
		return response;
	}

	/**
	 * Accepts the request now and sends its outcome as a RESPONSE_CODE broadcast to the app afterwards.
	 */
	private void answerLater(Bundle response, final String packageName, final int outcome) {
		final long requestId = ++lastRequestId;
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", requestId);
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
				intent.setPackage(packageName);
				intent.putExtra("request_id", requestId);
				intent.putExtra("response_code", outcome);
				context.sendBroadcast(intent);
			}
		});
	}
}
