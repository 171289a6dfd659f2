/*
 * Drives the settings' actions row and the launch-count prompt to check the more-apps list, its
 * store links and the rate link. With no store app registered, links fall back to https pages.
 * installStore registers an activity for market: views, and after that market: links are used. The
 * prompt's launch counter lives in the process-wide SharedContextHelper preferences, so the third
 * test clears them and counts its own openings.
 */
package com.pelmetix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.free.MySettings;
import com.oblatia.wallpapers.fx.color.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.SharedContextHelper;

/**
 * Jobs: the more-apps list (from the actions row and the launch-count prompt) and the store links.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void moreAppsFromTheActionsRowListsTheBundledAppsAndOpensTheirStorePages() {
		MySettings settings = openSettings();
		// The icon is matched by the drawable resource it was created from, not by its position in
		// the row.
		tapAction(settings, R.drawable.action_more_apps);
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(MoreAppsActivity.class.getName(), started.getComponent().getClassName());

		MoreAppsActivity moreApps = Robolectric.buildActivity(MoreAppsActivity.class, started).setup().get();
		ListView list = moreApps.getListView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built through the adapter, so names are read without laying out the
			// list.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.app_name)).getText().toString());
		}
		// the app's own package is excluded from the bundled list
		assertEquals(List.of(app.getString(R.string.more_apps_names_market), app.getString(R.string.more_apps_names_clock)), names);

		// no store app answers market links: the web page opens
		tapItem(list, 1);
		// The fallback keeps the package id and adds a search feature parameter; comparing the
		// whole string pins both.
		assertEquals("https://market.android.com/details?id=com.example.clockwidget&feature=search_result",
				shadowOf(moreApps).getNextStartedActivity().getDataString());

		// With a store registered, the same row opens a market: details link, and row 0 opens a
		// publisher search.
		installStore();
		tapItem(list, 1);
		assertEquals("market://details?id=com.example.clockwidget", shadowOf(moreApps).getNextStartedActivity().getDataString());
		tapItem(list, 0);
		assertTrue(shadowOf(moreApps).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
	}

	@Test
	public void rateActionOpensTheAppsStorePage() {
		installStore();
		MySettings settings = openSettings();
		tapAction(settings, R.drawable.action_rate_app);
		Intent rate = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
	}

	@Test
	public void thirdLaunchPromptsForMoreAppsUntilTheDeveloperPageIsOpened() {
		// a fresh install: the prompt's counters live in the process-wide settings object; a first
		// resume clears the skip flag an earlier more-apps visit in this JVM may have left
		openSettings();
		// Clearing after the first opening makes the next openings count from zero: two without a
		// prompt, then the third with one.
		SharedContextHelper.getInstance().getPreferences().edit().clear().commit();
		openSettings();
		openSettings();
		assertEquals(null, prompt());

		MySettings third = openSettings();
		MoreAppsDialog prompt = prompt();
		assertTrue(prompt.isShowing());
		ListAdapter apps = appList(prompt.getWindow().getDecorView()).getAdapter();
		// The prompt's list must hold one app only; the developer page is reached through its
		// button.
		assertEquals("the developer page is the button, not a row", 1, apps.getCount());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs posted work so the started activity is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(third).getNextStartedActivity().getDataString().startsWith("https://market.android.com/search?q=pub:"));

		// once the page was opened, the later scheduled launch (the 10th) does not prompt again
		SharedContextHelper.getInstance().edit().putInt(R.string.pref_launch_count, 9).commitChanges();
		// Forgets earlier dialogs so prompt() cannot find the third launch's one; with the count
		// set to 9, the next opening is the 10th.
		ShadowDialog.reset();
		openSettings();
		assertEquals(null, prompt());
	}

	/** The more-apps prompt shown so far, if any. */
	private static MoreAppsDialog prompt() {
		// Returns the first MoreAppsDialog among the dialogs shown so far, or null when there is
		// none.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof MoreAppsDialog) {
				return (MoreAppsDialog) dialog;
			}
		}
		return null;
	}

	private MySettings openSettings() {
		MySettings settings = Robolectric.buildActivity(MySettings.class, new Intent(app, MySettings.class)).setup().get();
		// Runs queued main-thread work so a prompt posted during start is showing before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	/** A store app that answers market:// links. */
	private void installStore() {
		// Registers an activity with a VIEW filter, DEFAULT category and the market scheme, so
		// market: intents resolve to it.
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
	}

	/** The user taps the icon of one action in the settings' actions row. */
	private static void tapAction(MySettings settings, int action) {
		View row = settings.findPreference(settings.getString(R.string.cfg_prefs_actions)).getView(null, settings.getListView());
		ViewGroup icons = (ViewGroup) row.findViewById(android.R.id.widget_frame);
		for (int i = 0; i < icons.getChildCount(); i++) {
			ImageView icon = (ImageView) icons.getChildAt(i);
			if (shadowOf(icon.getDrawable()).getCreatedFromResId() == action) {
				icon.performClick();
				return;
			}
		}
		// Fails with the wanted id when no icon matches, instead of silently clicking nothing.
		throw new AssertionError("no action icon " + action);
	}

	private static void tapItem(ListView list, int position) {
		// Passes the row's view, position and id, as a real tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/**
	 * Searches the view tree depth-first for the first ListView backed by an AppListAdapter,
	 * returning null if none is found.
	 */
	private static ListView appList(View view) {
		if (view instanceof ListView && ((ListView) view).getAdapter() instanceof AppListAdapter) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = appList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
