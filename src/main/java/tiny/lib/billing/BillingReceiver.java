/*
 * Forwards billing broadcasts to BillingService as service starts, and logs and drops any other
 * action.
 */
package tiny.lib.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the market's billing broadcasts and hands them to BillingService.
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)
				|| "com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			// The copy keeps the action and extras; only the target class changes.
			Intent forward = new Intent(intent);
			forward.setClass(context, BillingService.class);
			context.startService(forward);
		} else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			// A notification becomes a purchase-information request that carries just the
			// notification id.
			Intent request = new Intent("GET_PURCHASE_INFORMATION");
			request.setClass(context, BillingService.class);
			request.putExtra("notification_id", intent.getStringExtra("notification_id"));
			context.startService(request);
		} else {
			Log.w("BillingReceiver", "unexpected action: " + action);
		}
	}
}
