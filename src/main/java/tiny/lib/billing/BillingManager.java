/*
 * Keeps the app's record of in-app purchases as a single static instance: a map from product id to
 * a count, filled from a local SQLite history and from purchase responses passed in by
 * BillingObserver. The constructor derives two keys from device and signing data, checks a saved
 * preference to decide whether the stored history may be trusted, and if so reloads it on a
 * background thread. Support checks, restores and purchases go out through BillingService's static
 * senders, while the answers come back through the BillingObserver it registers. The restore flags
 * are volatile because that observer, the restore thread and the callers all read and write them.
 */
package tiny.lib.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.Base64;
import tiny.lib.misc.utils.StringUtils;

import unnamed.DeviceInfo;
import unnamed.Obfuscator;
import unnamed.ObfuscatorException;
import unnamed.PurchaseInformation;

public class BillingManager {

	/**
	 * restoreInProgress blocks duplicate restore requests; BillingObserver.onResponseCode clears
	 * it again.
	 */
	static void startRestore() {
		if (!instance.restoreInProgress) {
			instance.restoreInProgress = true;
			BillingService.sendRestoreTransactions();
		}
	}

	final Obfuscator obfuscator;
	/**
	 * Saved under "tiny.billing.restored" after a successful restore; on the next start, a
	 * mismatch with this value wipes the local history.
	 */
	final String restoreKey;
	/**
	 * Maps product id to how many non-cancelled purchases were counted; a product with no entry
	 * counts as not purchased.
	 */
	final HashMap purchaseCounts;
	/**
	 * Registered PurchaseUi observers; the notifier runnables walk this queue on the handler
	 * thread.
	 */
	final ConcurrentLinkedQueue uis;
	private Signature signatures[];
	/**
	 * Null until the market answers, then TRUE or FALSE; getInAppSupported returns that value
	 * directly.
	 */
	volatile Boolean inAppSupported;
	volatile Boolean subsSupported;
	volatile boolean restored;
	volatile boolean restoreInProgress;
	/**
	 * inAppRequested keeps getInAppSupported from sending a second support check while one is
	 * still unanswered.
	 */
	volatile boolean inAppRequested;
	volatile boolean subsRequested;
	/**
	 * historyRestored means the local table holds a full restored history; restored means
	 * purchases have been loaded or a restore has finished.
	 */
	volatile boolean historyRestored;
	final BillingObserver responseHandler;

	/**
	 * Created when the class is first used, so that first use runs the constructor and its
	 * database and preference work.
	 */
	static BillingManager instance = new BillingManager();

	/**
	 * A missing id, an empty id or a count of 0 all report false, so a product whose CANCELED
	 * entry removed its count reads as not purchased.
	 */
	public static boolean isPurchased(String productid) {
		BillingManager billingmanager = instance;
		int i;
		if (StringUtils.isEmpty(productid)) {
			i = 0;
		} else {
			Integer count = (Integer) billingmanager.purchaseCounts.get(productid);
			i = count == null ? 0 : count.intValue();
		}
		if (i <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Remembers the string each resource id resolves to, so App.getString runs once per id.
	 */
	private static SparseArray productIdCache = new SparseArray(100);

	public static boolean isPurchasedResId(int resId) {
		String productid = (String) productIdCache.get(resId);
		if (productid == null) {
			productid = App.getString(resId);
			productIdCache.append(resId, productid);
		}
		return isPurchased(productid);
	}

	/**
	 * Each non-cancelled state adds one to the product's count, and a CANCELED state removes the
	 * entry outright; for example PURCHASED, PURCHASED, CANCELED leaves no entry, and isPurchased
	 * then returns false.
	 */
	void countPurchase(PurchaseInformation purchase) {
		if (purchase != null && !StringUtils.isEmpty(purchase.productId)) {
			if (purchase.getState() == PurchaseInfo.CANCELED) {
				purchaseCounts.remove(purchase.productId);
			} else {
				Integer i = (Integer) purchaseCounts.get(purchase.productId);
				int i2;
				if (i == null) {
					i2 = 0;
				} else {
					i2 = i.intValue();
				}
				int j = i2 + 1;
				purchaseCounts.put(purchase.productId, Integer.valueOf(j));
			}
		}
	}

	/**
	 * Works on a copy, so the caller's purchase keeps its readable fields for the UI notice that
	 * PurchaseSaver sends after storing this copy.
	 */
	PurchaseInformation obfuscatePurchase(PurchaseInformation purchase) {
		PurchaseInformation purchase2 = purchase.copy();
		purchase2.orderId = obfuscator.obfuscate(purchase.orderId);
		purchase2.productId = obfuscator.obfuscate(purchase.productId);
		purchase2.purchaseState = obfuscator.obfuscate(purchase.purchaseState);
		purchase2.developerPayload = obfuscator.obfuscate(purchase.developerPayload);
		return purchase2;
	}

	/**
	 * Duplicate registrations are ignored, so each UI is notified once per event.
	 */
	public static void addObserver(PurchaseUi ui) {
		if (ui != null) {
			synchronized (instance.uis) {
				if (!instance.uis.contains(ui)) {
					instance.uis.add(ui);
				}
			}
		}
	}

	public static void removeObserver(PurchaseUi ui) {
		if (ui != null) {
			boolean uisIsEmpty;
			synchronized (instance.uis) {
				instance.uis.remove(ui);
				uisIsEmpty = instance.uis.isEmpty();
			}
			// Once the last UI leaves, the market connection is released.
			if (uisIsEmpty) {
				BillingService.unbindFromMarket();
			}
		}
	}

	/**
	 * Returns null while the answer is unknown and sends at most one check at a time; the answer
	 * arrives in onBillingSupported, which sets inAppSupported and clears inAppRequested.
	 */
	public static Boolean getInAppSupported() {
		if (instance.inAppSupported == null) {
			if (!instance.inAppRequested) {
				instance.inAppRequested = true;
				BillingService.sendCheckBillingSupport("inapp");
			}
			return null;
		}
		return instance.inAppSupported;
	}

	public static boolean isRestored() {
		return instance.restored;
	}

	/**
	 * Asks the market whether billing is supported when that is not known yet; a supported answer
	 * restores the purchase history if it was never restored.
	 */
	public static void refresh() {
		getInAppSupported();
	}

	public static void requestPurchase(String productId) {
		BillingService.sendRequestPurchase(productId, "inapp");
	}

	/**
	 * Synchronized because signatures is loaded lazily here and the constructor calls this twice.
	 * If the package signatures can't be read, the input comes back unchanged instead of
	 * Base64-encoded.
	 */
	private synchronized String xorWithSignatures(String input) {
		if (input == null) {
			input = "";
		}
		if (signatures == null) {
			try {
				signatures = App.getPackageManager()
						.getPackageInfo(App.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			} catch (Exception e) {
			}
		}
		if ((signatures != null) && (signatures.length > 0)) {
			try {
				final byte[] b = input.getBytes("UTF8");
				int count = 0;
				for (Signature s : signatures) {
					final byte[] sig = s.toByteArray();
					// Signature bytes are XORed into the input bytes in turn, wrapping round; with
					// a 3-byte input and a 5-byte signature, signature bytes 0 to 4 land on input
					// bytes 0, 1, 2, 0, 1.
					for (int val : sig) {
						b[count] = (byte) (val ^ b[count]);
						count++;
						count %= b.length;
					}
				}
				input = Base64.encode(b);
			} catch (Exception e) {
			}
		}
		return input;
	}

	private PurchaseInformation deobfuscatePurchase(PurchaseInformation p1) {
		try {
			PurchaseInformation p2 = p1.copy();
			p2.orderId = obfuscator.unobfuscate(p1.orderId);
			p2.productId = obfuscator.unobfuscate(p1.productId);
			p2.purchaseState = obfuscator.unobfuscate(p1.purchaseState);
			p2.developerPayload = obfuscator.unobfuscate(p1.developerPayload);
			return p2;
		} catch (ObfuscatorException e) {
		}
		return null;
	}

	private BillingManager() {
		Context context = App.getContext();
		byte[] salt = ((KeyProvider) App.getImplementation(KeyProvider.class)).getSalt();
		String squashKey = DeviceInfo.getId(context) + getAndroidId() + context.getPackageName();
		obfuscator = new Obfuscator(salt, xorWithSignatures(squashKey));
		purchaseCounts = new HashMap(100);
		restoreKey = xorWithSignatures(getAndroidId()
				+ App.getPackageName());
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(App
				.getContext());
		// A saved key that differs from restoreKey means the android_id, package name or
		// signatures changed, so the stored history is deleted instead of being loaded.
		if (defaultSharedPreferences.contains("tiny.billing.restored")) {
			String s = defaultSharedPreferences.getString("tiny.billing.restored", null);
			if (restoreKey.equals(s)) {
				historyRestored = true;
			} else {
				synchronized (PurchaseHistoryTable.class) {
					PurchaseHistoryTable table = new PurchaseHistoryTable();
					table.deleteAll();
					table.close();
				}
			}
		}
		// uis and the observer are set before the restore thread starts, because
		// restoreFromHistory notifies UIs through responseHandler.
		uis = new ConcurrentLinkedQueue();
		responseHandler = new BillingObserver(this);
		PurchaseObserverHolder.setObserver(responseHandler);
		if (historyRestored) {
			new Thread(new RestoreTask(this)).start();
		}

	}

	/**
	 * Runs on the RestoreTask thread. It reads every stored row in purchaseTime order and counts
	 * it, then sends each purchase to the UI as a silent update. One unreadable row or empty order
	 * id discards the whole table and every count, including rows already counted, and clears
	 * historyRestored so a market restore is triggered again when billing is reported as
	 * supported.
	 */
	void restoreFromHistory() {
		boolean invalidationNeed = false;
		ArrayList list = new ArrayList();
		synchronized (PurchaseHistoryTable.class) {
			PurchaseHistoryTable purchaseHistoryTable = new PurchaseHistoryTable();
			Cursor cursor = purchaseHistoryTable.queryPurchases();
			if (cursor != null) {
				do {
					if (!cursor.moveToNext()) {
						break;
					}
					PurchaseInformation purchaseInformation = deobfuscatePurchase(PurchaseHistoryTable.readPurchase(cursor));
					if (purchaseInformation == null || StringUtils.isEmpty(purchaseInformation.orderId)) {
						invalidationNeed = true;
						break;
					}
					countPurchase(purchaseInformation);
					list.add(purchaseInformation);
				} while (true);
				cursor.close();
			}
			// The return leaves restored false, so isRestored keeps reporting that no history is
			// loaded.
			if (invalidationNeed) {
				purchaseHistoryTable.deleteAll();
				purchaseHistoryTable.close();
				purchaseCounts.clear();
				historyRestored = false;
				return;
			} else {
				purchaseHistoryTable.close();
			}
		}
		PurchaseInformation purchase;
		// The loop's update clause runs after each next(), so every purchase in the list is passed
		// to onPurchaseUpdated with silent set to true.
		for (Iterator iterator = list.iterator(); iterator.hasNext(); responseHandler
				.onPurchaseUpdated(purchase, true)) {
			purchase = (PurchaseInformation) iterator.next();
		}

		// The restore-finished notice is sent only when at least one purchase was loaded.
		if (list.size() > 0) {
			responseHandler.notifyRestoreFinished();
		}
		restored = true;
	}

	private static String getAndroidId() {
		return Settings.Secure.getString(App.getContentResolver(), "android_id");
	}

}
