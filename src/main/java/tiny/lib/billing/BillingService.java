/*
 * Android service that carries billing work between the app and the market's billing service.
 * BillingManager calls the static senders, which start this service with an action intent; onStart
 * turns each action into a request object, or handles purchase-state and response-code broadcasts
 * directly. Purchases go to PurchaseObserverHolder, and response codes go to the request recorded
 * under their id in requestsById. Once the market connection comes up, onServiceConnected removes
 * sent requests from pendingRequests and stops the service for the newest start id among them.
 */
package tiny.lib.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.IntentUtils;

import unnamed.MarketBillingService;
import unnamed.MarketBillingServiceStub;
import unnamed.PurchaseInformation;
import unnamed.Security;

public class BillingService extends Service implements ServiceConnection {

    /**
     * Maps a request id to its BillingRequest until a RESPONSE_CODE broadcast for that id arrives.
     */
    static HashMap requestsById = new HashMap();
    /**
     * Requests awaiting the market connection, handled in order by onServiceConnected.
     */
    static LinkedList pendingRequests = new LinkedList();
    static MarketBillingService marketService;
    /**
     * Held weakly so the static unbindFromMarket can reach a running service without keeping it
     * alive; onDestroy clears it.
     */
    private volatile static WeakReference instance = null;

    public BillingService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = new WeakReference<BillingService>(this);
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Returning null means clients can start this service but not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A null intent, or an action not matched below, is ignored.
     */
    public void onStart(Intent intent, int startId) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("CONFIRM_NOTIFICATION".equals(action)) {
            String[] notifyIds = intent.getStringArrayExtra("notification_id");
            confirmNotifications(startId, notifyIds);
        } else if ("GET_PURCHASE_INFORMATION".equals(action)) {
            String notifyId = intent.getStringExtra("notification_id");
            new GetPurchaseInformation(this, startId, new String[]{notifyId}).runRequest();
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            // verifyPurchase returning null means the signed data wasn't accepted, and nothing is
            // reported or confirmed.
            ArrayList purchases = Security.verifyPurchase(signedData, signature);
            if (purchases != null) {
                ArrayList notifyList = new ArrayList();
                Iterator purchIter = purchases.iterator();
                while (purchIter.hasNext()) {
                    PurchaseInformation purchase = (PurchaseInformation) purchIter.next();
                    // Purchases without a notification id are still reported but not confirmed.
                    if (purchase.notificationId != null) {
                        notifyList.add(purchase.notificationId);
                    }
                    PurchaseObserverHolder.notifyPurchaseResponse(purchase);
                }
                // All notification ids from one broadcast are confirmed in a single request.
                if (!notifyList.isEmpty()) {
                    String[] notifyIds = (String[]) notifyList.toArray(new String[notifyList.size()]);
                    confirmNotifications(startId, notifyIds);
                }
            }
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // The default of -1 is the same as Constants.unknownRequestId.
            long requestId = intent.getLongExtra("request_id", -1L);
            // A missing code becomes RESULT_ERROR, and fromOrdinal also maps any out-of-range
            // number to RESULT_ERROR.
            int responseCodeIndex = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
            ResponseCode responseCode = ResponseCode.fromOrdinal(responseCodeIndex);
            // The long id is boxed to a Long key; an id with no recorded request is dropped
            // quietly.
            BillingRequest request = (BillingRequest) requestsById.get(requestId);
            if (request != null) {
                request.onResponseCode(responseCode);
            }

            // The entry is removed even when no request was found, so each id is answered at most
            // once.
            requestsById.remove(Long.valueOf(requestId));
        } else if ("CHECK_BILLING_SUPPORT".equals(action)) {
            String itemType = intent.getStringExtra("ITEM_TYPE");
            new CheckBillingSupported(this, itemType).runRequest();
        } else if ("REQUEST_PURCHASE".equals(action)) {
            String productId = intent.getStringExtra("ITEM_ID");
            String itemType = intent.getStringExtra("ITEM_TYPE");
            String developerPayload = intent.getStringExtra("DEVELOPER_PAYLOAD");
            new PurchaseRequest(this, productId, itemType, developerPayload).runRequest();
        } else if ("RESTORE_TRANSACTIONS".equals(action)) {
            new RestoreTransactions(this).runRequest();
        }
    }

    /**
     * The intent is tied to the market package, so only that package's billing service can be
     * bound. Failures are logged and return false.
     */
    final boolean bindToMarketService() {
        try {
            Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
            intent.setPackage("com.android.vending");
            if (bindService(intent, this, BIND_AUTO_CREATE)) {
                return true;
            } else {
                Log.e("BillingService", "Could not bind to service.");
            }
        } catch (SecurityException e) {
            Log.e("BillingService", "Security exception: " + e);
        }

        return false;
    }

    /**
     * Each static sender only starts this service with an action; the request itself runs later in
     * onStart.
     */
    protected static void sendCheckBillingSupport(String type) {
        Intent intent = createActionIntent("CHECK_BILLING_SUPPORT");
        intent.putExtra("ITEM_TYPE", type);
        App.startService(intent);
    }

    protected static void sendRequestPurchase(String itemId, String itemType) {
        Intent intent = createActionIntent("REQUEST_PURCHASE");
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("ITEM_TYPE", itemType);
        intent.putExtra("DEVELOPER_PAYLOAD", (String) null);
        App.startService(intent);
    }

    protected static void sendRestoreTransactions() {
        App.startService(createActionIntent("RESTORE_TRANSACTIONS"));
    }

    private boolean confirmNotifications(int startId, String notifyIds[]) {
        return new ConfirmNotifications(this, startId, notifyIds).runRequest();
    }

    /**
     * Requests at the head of the queue are removed as long as isSent() is true. The first one
     * that isn't sent stops the loop, stays queued, and triggers another bind before any stopSelf.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        marketService = MarketBillingServiceStub.asInterface(service);
        int lastStartId = -1;
        do {
            BillingRequest request = (BillingRequest) pendingRequests.peek();
            if (request == null) {
                break;
            }
            if (!request.isSent()) {
                bindToMarketService();
                return;
            }
            pendingRequests.remove();
            // The highest start id seen is kept; for ids 3, 5 and 4 this gives stopSelf(5).
            if (lastStartId < request.getStartId()) {
                lastStartId = request.getStartId();
            }
        } while (true);
        // stopSelf(int) stops the service only if no newer start has arrived since that id, so
        // work started later keeps it running.
        if (lastStartId >= 0) {
            stopSelf(lastStartId);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w("BillingService", "Billing service disconnected");
        marketService = null;
    }

    /**
     * Does nothing when no service instance is alive.
     */
    static void unbindFromMarket() {
        BillingService service = instance != null ? (BillingService) instance.get() : null;
        if (service != null) {
            try {
                // unbindService throws IllegalArgumentException when this connection isn't bound;
                // that case is ignored so the reference can still be cleared.
                service.unbindService(service);
            } catch (IllegalArgumentException e) {
            }
            marketService = null;
        }
    }

    static Intent createActionIntent(String action) {
        Intent intent = IntentUtils.createIntentFor(BillingService.class);
        intent.setAction(action);
        return intent;
    }

}
