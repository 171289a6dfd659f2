/*
 * Drives the billing flow under Robolectric. Each test builds a BillingHost, opens the settings
 * screen and acts on a premium row, then runs the queued services so that requests reach the
 * market object and its answers return as broadcasts. The assertions read the market's recorded
 * request bundles, the intents the host served, BillingManager's static purchase state, the
 * settings rows and the renderer config. Billing keeps static state such as
 * BillingService.requestsById, so tearDown restarts the host's process after each test to give the
 * next one a fresh start.
 */
package tiny.lib.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblatia.preference.PremiumCheckboxPreference;
import com.oblatia.preference.PremiumPreference;
import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.fx.color.free.MySettings;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.themes.RendererConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.market.MarketBillingStandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: a free user taps a premium preference; the market (stand-in) answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private BillingHost host;

	/** Leaves billing as a new process finds it, for the tests that follow in this JVM. */
	@After
	public void tearDown() throws Exception {
		// host is still null if a test failed before building it, and then there is nothing to
		// restart.
		if (host != null) {
			host.restartProcess();
		}
	}

	@Test
	public void tapOnPurchaseAllReachesTheMarketAndComesBackCancelled() throws Exception {
		host = new BillingHost();
		MySettings settings = host.openSettings();
		String allFeatures = host.app.getString(R.string.sku_all_features);
		PremiumPreference purchaseAll = (PremiumPreference) settings.findPreference(host.app.getString(R.string.cfg_purchase_all));
		// Opening settings already records requests of its own, so counting them here makes
		// get(before) the first request that the tap causes.
		int before = host.market.getRequests().size();

		BillingHost.tap(settings, purchaseAll);
		// The tap only queues work. Running the services sends the purchase request and delivers
		// the market's answer before anything is asserted.
		host.runServices();

		List<Bundle> requests = host.market.getRequests();
		Bundle purchase = requests.get(before);
		assertEquals("REQUEST_PURCHASE", purchase.getString("BILLING_REQUEST"));
		assertEquals(allFeatures, purchase.getString("ITEM_ID"));
		assertEquals("inapp", purchase.getString("ITEM_TYPE"));
		// the market's answer came back as a broadcast through BillingReceiver into BillingService
		Intent answer = host.served.get(host.served.size() - 1);
		// The last served intent is the market's response code, and its extra carries the ordinal
		// of ResponseCode.RESULT_USER_CANCELED.
		assertEquals("com.android.vending.billing.RESPONSE_CODE", answer.getAction());
		assertEquals(ResponseCode.RESULT_USER_CANCELED.ordinal(), answer.getIntExtra("response_code", -1));
		// An empty requestsById means no request is left pending once the cancelled answer has
		// been handled.
		assertTrue("cancelled answer not taken up", BillingService.requestsById.isEmpty());

		// still locked: the row stays to be bought, and the wallpaper keeps premium effects off
		assertFalse(BillingManager.isPurchased(allFeatures));
		assertTrue(purchaseAll.isEnabled() && !purchaseAll.isLocked());
		assertTrue(settings.findPreference(host.app.getString(R.string.cfg_purchase_all)) == purchaseAll);
		// With time-of-day switched on in the "fx.color" preferences, the renderer config takes
		// the user's true value, but its base config keeps timeOfDay false while the feature is
		// unpaid.
		settings.getSharedPreferences("fx.color", 0).edit().putBoolean(host.app.getString(R.string.cfg_anim_time), true).commit();
		RendererConfig config = (RendererConfig) App.getComponent().getRendererConfig();
		assertTrue(config.timeOfDay);
		assertFalse(((RendererConfig) config.getBaseConfig()).timeOfDay);
	}

	@Test
	public void buyIconAndHintOverlayAskForTheirProducts() throws Exception {
		host = new BillingHost();
		MySettings settings = host.openSettings();
		PremiumCheckboxPreference time = (PremiumCheckboxPreference) settings.findPreference(host.app.getString(R.string.cfg_anim_time));
		int before = host.market.getRequests().size();

		// getView is called with a null convertView, which builds a fresh row whose buy icon and
		// toggle area can be clicked.
		View row = time.getView(null, settings.getListView());
		row.findViewById(R.id.action_icon).performClick();
		host.runServices();
		// checking the locked feature shows the hint to buy it; tapping the hint buys the upgrade
		row.findViewById(R.id.toggle_area).performClick();
		// Idling the main looper lets the hint overlay appear before its visibility is checked.
		BillingHost.idle();
		View hint = settings.findViewById(R.id.hint_container);
		assertEquals(View.VISIBLE, hint.getVisibility());
		hint.performClick();
		host.runServices();

		List<String> asked = new ArrayList<String>();
		// Only the requests made after the count taken above are checked. Each must be a purchase,
		// and the expected list fixes the order: the time-of-day product first, then the upgrade
		// product.
		for (Bundle request : host.market.getRequests().subList(before, host.market.getRequests().size())) {
			assertEquals("REQUEST_PURCHASE", request.getString("BILLING_REQUEST"));
			asked.add(request.getString("ITEM_ID"));
		}
		assertEquals(List.of(host.app.getString(R.string.sku_time_of_day), host.app.getString(R.string.upgrade_product_id)), asked);
	}

	@Test
	public void billingUnsupportedDisablesThePremiumRows() throws Exception {
		host = new BillingHost();
		// This is set before openSettings, so the support check made while the screen opens
		// already receives the unavailable code.
		host.market.setBillingSupportCode(MarketBillingStandIn.RESULT_BILLING_UNAVAILABLE);
		MySettings settings = host.openSettings();
		PremiumPreference purchaseAll = (PremiumPreference) settings.findPreference(host.app.getString(R.string.cfg_purchase_all));
		PremiumCheckboxPreference weather = (PremiumCheckboxPreference) settings.findPreference(host.app.getString(R.string.cfg_anim_weather));

		assertEquals(Boolean.FALSE, BillingManager.getInAppSupported());
		assertFalse(purchaseAll.isEnabled());
		assertFalse(weather.isEnabled());
		// Tapping the disabled row must reach nothing: the loop requires every recorded request to
		// be a support check, with no purchase among them.
		BillingHost.tap(settings, purchaseAll);
		host.runServices();
		for (Bundle request : host.market.getRequests()) {
			assertEquals("CHECK_BILLING_SUPPORTED", request.getString("BILLING_REQUEST"));
		}
	}

	@Test
	public void purchaseDataFromTheMarketWithoutTheKeyIsRefused() throws Exception {
		host = new BillingHost();
		MySettings settings = host.openSettings();
		String allFeatures = host.app.getString(R.string.sku_all_features);
		// Request 1 was sent while the screen opened. Reusing its nonce makes the broadcast carry
		// a nonce the app already knows, which leaves the signature as the thing that decides.
		long nonce = host.market.getRequests().get(1).getLong("NONCE");

		Intent changed = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(host.app.getPackageName());
		// The signed data is JSON holding one order for the all-features product with
		// purchaseState 0. The signature that goes with it is not made with the app's key.
		changed.putExtra("inapp_signed_data", "{\"nonce\":" + nonce + ",\"orders\":[{\"notificationId\":\"n1\",\"orderId\":\"o1\","
				+ "\"productId\":\"" + allFeatures + "\",\"purchaseState\":0,\"purchaseTime\":1}]}");
		changed.putExtra("inapp_signature", "c2lnbmF0dXJl");
		host.app.sendBroadcast(changed);
		host.runServices();
		// Waits for any pending save, so the database check below sees the final state.
		BillingHost.awaitSaved();

		assertEquals(changed.getAction(), host.served.get(host.served.size() - 1).getAction());
		assertFalse(BillingManager.isPurchased(allFeatures));
		assertNotNull(settings.findPreference(host.app.getString(R.string.cfg_purchase_all)));
		// Zero history rows: the refused order was never stored.
		assertEquals(0, BillingHost.storedRows(host.app).size());
	}
}
