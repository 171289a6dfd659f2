package tiny.lib.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import java.lang.reflect.Method;

import tiny.lib.misc.MiscLib;
import tiny.lib.misc.app.ActivityTracker;

import unnamed.PurchaseInformation;
import unnamed.Logger;

/**
 * A class used to observe the state of the application's purchases. This
 * class provides the glue between the UI and the
 * {@link BillingService}. When the
 * BillingService has information for the application, it uses an instance of
 * this class to inform the UI.
 */
abstract class PurchaseObserver {


    /** Parameter types of Activity.startIntentSender */
    static private final Class[] startIntentSenderParams =
            new Class[]{IntentSender.class, Intent.class, int.class, int.class, int.class};

    /**
     * May return null; startPurchaseIntent then falls back to the activity from ActivityTracker.
     */
    abstract protected Activity getActivity();

    public abstract void onResponseCode(ResponseCode responseCode);

    public abstract void onPurchaseResponse(PurchaseInformation pm);

    public abstract void onRequestResponse(PurchaseRequest request, ResponseCode responseCode);

    public abstract void onBillingSupported(boolean supported, String type);


    public PurchaseObserver() {
    }

    /**
     * Returns null when the method is not found or access is denied. The caller then falls back to
     * PendingIntent.send. getMethod finds only public methods, including inherited ones.
     */
    private static Method findStartIntentSender(Activity activity) {
        Method result = null;
        try {
            result = activity.getClass().getMethod("startIntentSender", startIntentSenderParams);
        } catch (SecurityException e) {
            // no method
        } catch (NoSuchMethodException e) {
            // no method
        }
        return result;
    }


    /**
     * If the app is being run on an older platform these new
     * features will not be available.
     */
    public void startPurchaseIntent(PendingIntent pendingIntent, Intent intent) {
        // With neither this activity nor a tracked current activity, the purchase intent is logged
        // and dropped.
        Activity activity = getActivity();
        if (activity == null) {
            activity = ActivityTracker.getCurrentActivity();
            if (activity == null) {
                Logger.errorFor(MiscLib.logTarget(), "onPurchaseIntent without Activity", new Object[0]);
                return;
            }
        }
        Method startSender = findStartIntentSender(activity);
        if (startSender != null) {
            try {
                // The flag mask, flag values and extra flags are all 0. A failure here is logged
                // only and does not fall back to PendingIntent.send.
                startSender.invoke(activity, pendingIntent.getIntentSender(), intent,
                        0, 0, 0);
            } catch (Exception e) {
                Log.e("PurchaseObserver", "error starting activity", e);
            }
        } else {
            try {
                // Request code 0. The given intent fills in the pending intent's extras.
                pendingIntent.send(activity, 0, intent);
            } catch (PendingIntent.CanceledException e) {
                Log.e("PurchaseObserver", "error starting activity", e);
            }
        }
    }
}
