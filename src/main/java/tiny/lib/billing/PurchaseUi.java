/*
 * Callbacks the billing code uses to reach the host screen: its activity, a purchase prompt, a
 * busy indicator and dismissing the dialog.
 */
package tiny.lib.billing;

import android.app.Activity;

/**
 * Пользовательский интерфейс при оплатах
 */
public interface PurchaseUi {
    public Activity getActivity();

    public void showPurchase(String sku, PurchaseInfo item, boolean trySubscription);

    public void setBusy(boolean busy);

    public void dismissDialog();
}
