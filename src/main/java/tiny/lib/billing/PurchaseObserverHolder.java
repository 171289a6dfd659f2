package tiny.lib.billing;

import android.app.PendingIntent;
import android.content.Intent;

import unnamed.PurchaseInformation;

/**
 * Holds instance of {@link PurchaseObserver}.
 */
final class PurchaseObserverHolder {

    /**
     * Only one observer is held. Setting a new one replaces the old one, and null turns every
     * notification into a no-op.
     */
    private static PurchaseObserver observer = null;

    /**
     * Assigns instance of {@link PurchaseObserver}.
     *
     * @param observer instance of {@link PurchaseObserver}.
     */
    static synchronized void setObserver(PurchaseObserver observer) {
        PurchaseObserverHolder.observer = observer;
    }

    /**
     * Уведомляет {@link PurchaseObserver}, что поддержка покупок проверена.
     *
     * @param supported true, если покупки поддерживаются.
     * @param itemType  тип товара, можно задать <code>null</code>.
     */
    static void notifyBillingSupported(final boolean supported, final String itemType) {
        // With no observer set, the event is dropped, not queued. The same holds for every notify
        // method below.
        if (observer != null) {
            observer.onBillingSupported(supported, itemType);
        }
    }

    /**
     * Передаёт {@link PurchaseObserver} интент покупки для запуска.
     */
    static void startPurchaseIntent(PendingIntent pendingIntent, Intent intent) {
        if (observer != null) {
            observer.startPurchaseIntent(pendingIntent, intent);
        }
    }

    /**
     * Уведомляет {@link PurchaseObserver} о получении ответа на покупку.
     *
     * @param pm инфа о покупке.
     */
    static void notifyPurchaseResponse(PurchaseInformation pm) {
        if (observer != null) {
            observer.onPurchaseResponse(pm);
        }
    }

    /**
     * Уведомляет {@link PurchaseObserver} об ответе от сервиса.
     */
    static void notifyRequestResponse(PurchaseRequest request, ResponseCode responseCode) {
        if (observer != null) {
            observer.onRequestResponse(request, responseCode);
        }
    }

    /**
     * Уведомляет {@link PurchaseObserver} о коде ответа.
     *
     * @param responseCode код ошибки/ответа от сервиса
     */
    static void notifyResponseCode(ResponseCode responseCode) {
        if (observer != null) {
            observer.onResponseCode(responseCode);
        }
    }
}
