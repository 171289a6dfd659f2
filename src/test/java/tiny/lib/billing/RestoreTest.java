/*
 * Checks that a restore of transactions is requested on start and that a counted purchase is
 * written to the purchase database and read back after a process restart. It also checks that a
 * stored row which has been altered is thrown away on reload. The purchase is injected through
 * markPurchased, which hands a PurchaseInformation to PurchaseObserverHolder the way the market's
 * answer would and then waits for the save. tearDown restarts the process so that static billing
 * state does not carry into later tests.
 */
package tiny.lib.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.oblatia.preference.PremiumCheckboxPreference;
import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.fx.color.free.MySettings;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.themes.RendererConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.NonceStore;
import unnamed.PurchaseInformation;

/**
 * Job: restore on start, and a purchase kept in the database across restarts. The market never sells,
 * so the purchase is marked by the test's own call after the signature check.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

	private BillingHost host;

	/** Leaves billing as a new process finds it, for the tests that follow in this JVM. */
	@After
	public void tearDown() throws Exception {
		if (host != null) {
			host.restartProcess();
		}
	}

	@Test
	public void restoreOnStartThenAMarkedPurchaseUnlocksAndSurvivesARestart() throws Exception {
		host = new BillingHost();
		MySettings settings = host.openSettings();
		String allFeatures = host.app.getString(R.string.sku_all_features);
		String purchaseAllKey = host.app.getString(R.string.cfg_purchase_all);
		String timeKey = host.app.getString(R.string.cfg_anim_time);

		List<Bundle> requests = host.market.getRequests();
		assertEquals("CHECK_BILLING_SUPPORTED", requests.get(0).getString("BILLING_REQUEST"));
		assertEquals("RESTORE_TRANSACTIONS", requests.get(1).getString("BILLING_REQUEST"));
		// The nonce of the restore request must be registered in NonceStore, so that a reply
		// carrying it can be matched.
		assertTrue(NonceStore.isNonceKnown(requests.get(1).getLong("NONCE")));
		assertTrue(BillingManager.isRestored());
		PremiumCheckboxPreference time = (PremiumCheckboxPreference) settings.findPreference(timeKey);
		// Before any purchase the time-of-day row is unlocked, that is, still offered for sale.
		// The all-features purchase locks it.
		assertFalse(time.isLocked());

		markPurchased("order-1", allFeatures);

		assertNull("purchase-all row still offered", settings.findPreference(purchaseAllKey));
		assertTrue("time of day still for sale", time.isLocked());
		List<String[]> rows = BillingHost.storedRows(host.app);
		assertEquals(1, rows.size());
		// None of the stored values may show the order id, the product id or the bare state "0".
		for (String stored : rows.get(0)) {
			assertFalse(stored, stored.contains("order-1") || stored.contains(allFeatures) || stored.equals("0"));
		}

		// A restart clears the in-memory billing state, so the true result of isPurchased that
		// follows comes from reloading the stored row.
		host.restartProcess();
		assertTrue(BillingManager.isPurchased(allFeatures));
		settings = host.openSettings();
		assertNull(settings.findPreference(purchaseAllKey));
		assertTrue(((PremiumCheckboxPreference) settings.findPreference(timeKey)).isLocked());
		settings.getSharedPreferences("fx.color", 0).edit().putBoolean(timeKey, true).commit();
		// Unlike the unpaid case, the base config now keeps the user's timeOfDay turned on.
		assertTrue(((RendererConfig) ((RendererConfig) App.getComponent().getRendererConfig()).getBaseConfig()).timeOfDay);
	}

	@Test
	public void alteredPurchaseHistoryIsWipedOnRestart() throws Exception {
		host = new BillingHost();
		host.openSettings();
		String allFeatures = host.app.getString(R.string.sku_all_features);
		markPurchased("order-1", allFeatures);
		String[] row = BillingHost.storedRows(host.app).get(0);

		// one character of the stored state changed
		char[] state = row[2].toCharArray();
		// Changes the middle character: 'A' becomes 'B' and any other character becomes 'A', so
		// the value always changes. For example, a length of 10 gives index 5.
		int i = state.length / 2;
		state[i] = state[i] == 'A' ? 'B' : 'A';
		SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("purchase.db").getPath(), null, 0);
		// Writes to the state column of the history table directly, without going through the
		// billing code.
		db.execSQL("UPDATE history SET state = ?", new Object[] { new String(state) });
		db.close();

		// On reload the altered row is rejected: the purchase is dropped, the restored flag is
		// cleared and the table is emptied.
		host.restartProcess();
		assertFalse(BillingManager.isPurchased(allFeatures));
		assertFalse(BillingManager.isRestored());
		assertEquals(0, BillingHost.storedRows(host.app).size());
		MySettings settings = host.openSettings();
		assertNotNull(settings.findPreference(host.app.getString(R.string.cfg_purchase_all)));
	}

	/** The test's own call after the signature check: the market reports this order as bought. */
	private static void markPurchased(String orderId, String productId) throws InterruptedException {
		PurchaseInformation bought = new PurchaseInformation();
		bought.orderId = orderId;
		bought.productId = productId;
		// The state is the ordinal of PURCHASED written as a string.
		bought.purchaseState = String.valueOf(PurchaseInfo.PURCHASED.ordinal());
		bought.purchaseTime = 1L;
		PurchaseObserverHolder.notifyPurchaseResponse(bought);
		// Waits for the save so that storedRows sees the new row.
		BillingHost.awaitSaved();
	}
}
