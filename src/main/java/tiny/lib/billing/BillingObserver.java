/*
 * Receives billing results for BillingManager and turns them into state changes and UI notices.
 * Support answers set the manager's flags and may start a market restore. Purchase responses go to
 * TaskExecutor as a PurchaseSaver, which stores them. UI notices are posted as runnables to a
 * Handler on App's looper, so PurchaseUi callbacks run on that looper's thread and never on the
 * caller's.
 */
package tiny.lib.billing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.Iterator;

import tiny.lib.misc.App;
import tiny.lib.misc.app.ActivityTracker;
import tiny.lib.misc.utils.TaskExecutor;

import unnamed.PurchaseInformation;

final class BillingObserver extends PurchaseObserver {

	private Handler handler;
	final BillingManager manager;

	/**
	 * Reads the assertion status of BillingManager, so the null check below runs only when
	 * assertions are enabled for that class.
	 */
	private static final boolean assertionsDisabled = !BillingManager.class.desiredAssertionStatus();

	public BillingObserver(BillingManager manager) {
		super();
		handler = new Handler(App.getLooper());
		this.manager = manager;
	}

	/**
	 * The first registered UI that returns an activity wins; with none, the activity
	 * ActivityTracker reports as current is used.
	 */
	@Override
	protected final Activity getActivity() {
		Activity activity = null;
		synchronized (manager.uis) {
			for (Iterator iterator = manager.uis.iterator(); activity == null && iterator.hasNext();) {
				PurchaseUi ui = (PurchaseUi) iterator.next();
				activity = ui.getActivity();
			}

			if (activity != null) {
				return activity;
			}
		}
		activity = ActivityTracker.getCurrent();
		if (!assertionsDisabled && activity == null) {
			throw new AssertionError();
		} else {
			return activity;
		}
	}

	@Override
	public final void onBillingSupported(boolean supported, String item) {
		// A supported answer of either item type starts a market restore when the local history
		// isn't known to be complete; startRestore ignores the call while a restore is already
		// running.
		if (supported && !manager.historyRestored) {
			BillingManager.startRestore();
		}
		if ("inapp".equals(item)) {
			manager.inAppSupported = Boolean.valueOf(supported);
			manager.inAppRequested = false;
			handler.post(new InAppStateNotifier(this, supported));
		} else if ("subs".equals(item)) {
			manager.subsSupported = Boolean.valueOf(supported);
			manager.subsRequested = false;
			handler.post(new SubsStateNotifier(this, supported));
		}
	}

	/**
	 * The purchase is counted and stored by PurchaseSaver, which then calls onPurchaseUpdated with
	 * silent set to false.
	 */
	@Override
	public final void onPurchaseResponse(PurchaseInformation purchase) {
		TaskExecutor.post(new PurchaseSaver(this, purchase));
	}

	public final void onPurchaseUpdated(PurchaseInformation purchase, boolean silent) {
		handler.post(new PurchaseNotifier(this, purchase, silent));
	}

	@Override
	public final void onRequestResponse(PurchaseRequest request, ResponseCode responseCode) {
		handler.post(new RequestResponder(this, request, responseCode));
	}

	@Override
	public final void onResponseCode(ResponseCode responseCode) {
		// A code other than RESULT_OK only clears restoreInProgress, so a later supported answer
		// can call startRestore again.
		if (responseCode != ResponseCode.RESULT_OK) {
			manager.restoreInProgress = false;
		} else {
			// Saving restoreKey lets the next BillingManager constructor trust the local table and
			// reload it without asking the market.
			String value = manager.restoreKey;
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(App.getContext());
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("tiny.billing.restored", value);
			editor.commit();
			manager.historyRestored = true;
			manager.restored = true;
			manager.restoreInProgress = false;
			handler.post(new RestoreCompletion(this));
		}
	}

	public final void notifyRestoreFinished() {
		handler.post(new RestoreNotifier(this));
	}

}
