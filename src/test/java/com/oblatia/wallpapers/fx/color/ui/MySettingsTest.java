/*
 * Works the live wallpaper settings screen and its GL preview under Robolectric. Before each test,
 * open() prepares a device with live wallpaper support and opens MySettings; close() takes it down
 * afterwards. Each test changes a value through its preference, dialog or list. It then checks the
 * stored value in prefs(), the renderer's current RendererConfig, and, through NativeLog lines
 * found by the renderer's native handle, that the preview received it. Several tests count
 * broadcasts before and after pause() to check the reload broadcast. Paid features are switched on
 * through TestPurchases and switched off again in finally.
 */
package com.oblatia.wallpapers.fx.color.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SettingsScreen.app;
import static testsupport.SettingsScreen.find;
import static testsupport.SettingsScreen.idle;
import static testsupport.SettingsScreen.itemAt;
import static testsupport.SettingsScreen.listed;
import static testsupport.SettingsScreen.pref;
import static testsupport.SettingsScreen.prefs;
import static testsupport.SettingsScreen.row;
import static testsupport.SettingsScreen.tap;
import static testsupport.SettingsScreen.tapItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblatia.preference.LocationPreference;
import com.oblatia.ui.CropActivity;
import com.oblatia.weather.WeatherService;
import com.pelmetix.ui.MoreAppsActivity;
import com.oblatia.wallpapers.fx.color.free.MySettings;
import com.oblatia.wallpapers.fx.color.free.MyWallpaper;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.themes.ColorPresets;
import com.oblatia.wallpapers.fx.color.themes.RendererConfig;
import com.pelmetix.widgets.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.weather.WeatherServer;
import testsupport.NativeLog;
import testsupport.SettingsScreen;
import testsupport.WeatherTestState;
import tiny.lib.billing.TestPurchases;
import tiny.lib.log.ui.CrashReportActivity;

/**
 * MySettings, the wallpaper settings with its live preview, worked as a user works it: each kind of
 * value is changed in its own dialog or list, lands in "fx.color" under its key, and the preview
 * renderer gets the new config.
 */
@RunWith(RobolectricTestRunner.class)
public class MySettingsTest {

	private ActivityController<MySettings> screen;
	private MySettings activity;

	@Before
	public void open() throws Exception {
		WeatherTestState.reset();
		SettingsScreen.liveWallpaperDevice();
		screen = SettingsScreen.open(MySettings.class);
		activity = screen.get();
	}

	@After
	public void close() {
		// Takes the activity through pause, stop and destroy after every test, in lifecycle order.
		screen.pause().stop().destroy();
	}

	private long handle() {
		// The renderer's native handle is a private field, so it is read by reflection; NativeLog
		// uses it to find that renderer's log.
		return ReflectionHelpers.getField(activity.renderer, "nativeHandle");
	}

	private RendererConfig config() {
		return (RendererConfig) activity.renderer.getConfig();
	}

	/** Waits until the preview renderer has been handed more configs than before. */
	private void awaitConfigAfter(int before) throws Exception {
		// Compares counts rather than looking for one line, because earlier config changes have
		// already logged the same text.
		WeatherTestState.await("preview config", () -> configChanges() > before);
	}

	private int configChanges() {
		try {
			// Counts log lines mentioning a config change; an IOException while reading the log
			// fails the test.
			return (int) NativeLog.of(handle()).stream().filter(l -> l.contains("config changed")).count();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private String key(int res) {
		return activity.getString(res);
	}

	/** The last shown dialog of this class (another screen may have prompted too). */
	private static Dialog shown(String className) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Keeps the last shown dialog whose simple class name matches, so the newest instance
			// wins over older ones.
			found = d.getClass().getSimpleName().equals(className) ? d : found;
		}
		assertNotNull(className, found);
		return found;
	}

	@Test
	public void opensWithPreviewBehindTheListHowToDialogAndApplyButton() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		// The launcher query must resolve to MySettings first, making it the app's entry point.
		assertEquals(MySettings.class.getName(), app().getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
		assertEquals("fx.color", activity.getPreferenceManager().getSharedPreferencesName());
		assertNotNull(activity.findPreference(key(R.string.cfg_color_preset)));
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
		// The GLSurfaceView is the container's first child, which puts it behind the settings
		// list.
		assertTrue(container.getChildAt(0) instanceof GLSurfaceView);
		// The renderer's creation log line marks it as a preview instance.
		assertTrue(NativeLog.await(handle(), "created").get(0).contains("preview=1"));

		Dialog info = shown("InfoDialog");
		assertTrue(info.isShowing());
		assertTrue(shadowOf(info).getTitle().toString().contains(activity.getString(R.string.app_name)));

		View apply = activity.findViewById(R.id.apply_wp);
		assertEquals(View.VISIBLE, apply.getVisibility());
		apply.performClick();
		Intent change = shadowOf(activity).getNextStartedActivity();
		// Apply asks the system live wallpaper chooser, through its change action and component
		// extra, to switch to MyWallpaper.
		assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", change.getAction());
		ComponentName wallpaper = change.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
		assertEquals(MyWallpaper.class.getName(), wallpaper.getClassName());
	}

	@Test
	public void withoutLiveWallpapersItOnlyExplainsAndCloses() throws Exception {
		// Turns off the live wallpaper feature and removes the chooser activity, so a freshly
		// opened screen has no way to set the wallpaper.
		shadowOf(app().getPackageManager()).setSystemFeature("android.software.live_wallpaper", false);
		shadowOf(app().getPackageManager()).removeActivity(
				new ComponentName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperChange"));
		// A second screen is opened under these conditions; the one from open() stays open and is
		// closed in close().
		ActivityController<MySettings> other = SettingsScreen.open(MySettings.class);
		try {
			// No renderer is created, and confirming the exit dialog finishes the screen.
			assertNull(other.get().renderer);
			AlertDialog exit = (AlertDialog) shown("FinishOnDismissDialog");
			assertEquals(activity.getString(R.string.exit_message), shadowOf(exit).getMessage().toString());
			exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(other.get().isFinishing());
		} finally {
			// The second controller is torn down here even if an assertion fails.
			other.pause().stop().destroy();
		}
	}

	@Test
	public void sliderValueIsSavedReachesThePreviewAndEndsThePreset() throws Exception {
		HorizontalListView presets = find(row(activity, pref(activity, R.string.cfg_color_preset)), HorizontalListView.class);
		// A preset is chosen first so the last check can see the manual change clear it.
		tapItem(presets, 1);
		assertNotNull(prefs().getString(key(R.string.cfg_color_preset), null));
		int before = configChanges();
		tap(activity, pref(activity, R.string.cfg_brightness));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The slider dialog's text field takes the value directly; 40 is stored as the int 40 and
		// reaches the renderer as 40/100 = 0.4.
		find(dialog.getWindow().getDecorView(), EditText.class).setText("40");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(40, prefs().getInt(key(R.string.cfg_brightness), 0));
		assertEquals(0.4f, config().brightness, 0.001f);
		awaitConfigAfter(before);
		// a colour adjustment by hand is no preset any more
		assertNull(prefs().getString(key(R.string.cfg_color_preset), null));
	}

	@Test
	public void colorPickedInTheDialogIsSavedAndReachesThePreview() throws Exception {
		int before = configChanges();
		tap(activity, pref(activity, R.string.cfg_blend_color));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.hex_edit)).setText("3366cc");
		dialog.findViewById(R.id.ok_button).performClick();
		idle();

		assertFalse(dialog.isShowing());
		assertEquals(0xff3366cc, prefs().getInt(key(R.string.cfg_blend_color), 0));
		assertEquals(0xff3366cc, config().blendColor);
		awaitConfigAfter(before);
	}

	@Test
	public void blendModeListStoresTheIntOfTheTappedEntry() throws Exception {
		tap(activity, pref(activity, R.string.cfg_blend_mode));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The list stores the int from blend_mode_values at the tapped position, not the position
		// itself, and the summary shows the name at that same index.
		dialog.getListView().performItemClick(null, 2, 2);
		idle();

		int[] values = activity.getResources().getIntArray(R.array.blend_mode_values);
		assertFalse(dialog.isShowing());
		assertEquals(values[2], prefs().getInt(key(R.string.cfg_blend_mode), -1));
		assertEquals(values[2], config().colorBlendMode);
		assertEquals(activity.getResources().getStringArray(R.array.blend_mode_names)[2],
				pref(activity, R.string.cfg_blend_mode).getSummary().toString());
	}

	@Test
	public void presetTapWritesItsValuesAndTappingItAgainRestoresThePreviousOnes() throws Exception {
		String brightness = key(R.string.cfg_brightness), preset = key(R.string.cfg_color_preset);
		int ownBrightness = prefs().getInt(brightness, 0);
		HorizontalListView list = find(row(activity, pref(activity, R.string.cfg_color_preset)), HorizontalListView.class);
		String name = ColorPresets.getInstance().nameAt(2);
		int before = configChanges();

		tapItem(list, 2);
		assertEquals(name, prefs().getString(preset, null));
		// Preset brightness is a fraction saved as a percentage truncated to an int; for example,
		// 0.75 becomes 75, and the renderer gets 75/100f back.
		int presetBrightness = (int) (100 * ColorPresets.getInstance().getByName(name).brightness);
		assertEquals(presetBrightness, prefs().getInt(brightness, 0));
		assertEquals(presetBrightness / 100f, config().brightness, 0.001f);
		// the chosen preset shows its frame
		assertTrue(itemAt(list, 2).isSelected());
		// The selected item's background colour differs from its neighbour's, which shows the
		// frame.
		assertNotEquals(((ColorDrawable) itemAt(list, 1).getBackground().getCurrent()).getColor(),
				((ColorDrawable) itemAt(list, 2).getBackground().getCurrent()).getColor());
		awaitConfigAfter(before);

		// A second tap on the same preset clears it and brings back the brightness saved before
		// the first tap.
		tapItem(list, 2);
		assertNull(prefs().getString(preset, null));
		assertEquals(ownBrightness, prefs().getInt(brightness, 0));
		assertFalse(itemAt(list, 2).isSelected());
	}

	@Test
	public void leavingAfterAChangeSendsTheReloadBroadcast() throws Exception {
		// opening announced the reloaded config once; leaving without a change sends nothing more
		int opened = shadowOf(app()).getBroadcastIntents().size();
		screen.pause();
		// Pausing with no change sends nothing, so the count is unchanged.
		assertEquals(opened, shadowOf(app()).getBroadcastIntents().size());
		screen.resume();
		idle();

		tap(activity, pref(activity, R.string.cfg_blend_enabled));
		// The renderer's instance id is read before pausing; the broadcast must carry it.
		int id = activity.renderer.randomId;
		screen.pause();
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		assertEquals(opened + 1, sent.size());
		Intent reload = sent.get(opened);
		assertEquals("com.pelmetix.wallpapers.fx.color.free.CONFIG_CHANGED", reload.getAction());
		assertEquals(id, reload.getIntExtra("instance_id", 0));
		// With true as the lookup default, this passes only when the extra is present and false; a
		// plain toggle needs no texture reload.
		assertFalse(reload.getBooleanExtra("reload_textures", true));
		screen.resume();
	}

	@Test
	public void galleryImageGoesThroughTheCropScreenAndBecomesThePreviewBackground() throws Exception {
		tap(activity, pref(activity, R.string.cfg_texBg));
		Dialog gallery = ShadowDialog.getLatestDialog();
		GridView grid = find(gallery.getWindow().getDecorView(), GridView.class);
		String picked = "assets://bg_ocean.png";
		int ocean = 0;
		// Linear search for the grid position whose item is the ocean asset URI.
		while (!picked.equals(grid.getItemAtPosition(ocean))) {
			ocean++;
		}
		// A real item view from the adapter is passed, so click handlers that read the view
		// receive one.
		grid.performItemClick(grid.getAdapter().getView(ocean, null, grid), ocean, ocean);
		idle();

		// handed on to the crop screen, which writes the image into the app's files
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(picked, crop.intent.getDataString());
		assertTrue(crop.intent.getBooleanExtra("cropSelector", false));
		File out = new File(crop.intent.getStringExtra("filename"));
		assertEquals(activity.getFileStreamPath(activity.getString(R.string.cfg_texBg_local_name)), out);
		// Writes what the crop screen writes, a 300 by 200 PNG at the output path it was handed,
		// and then returns its result with that path as the intent action and the original data
		// URI.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", out);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent(out.getAbsolutePath()).setData(crop.intent.getData()));
		idle();

		assertEquals(out.getAbsolutePath(), prefs().getString(key(R.string.cfg_texBg), null));
		// The native log reports the new texture's path and size, showing the preview loaded it.
		NativeLog.await(handle(), out.getAbsolutePath() + ": 300x200");
		int opened = shadowOf(app()).getBroadcastIntents().size();
		screen.pause();
		// The first broadcast after this change asks for textures to be reloaded, unlike a plain
		// setting change.
		assertTrue(shadowOf(app()).getBroadcastIntents().get(opened).getBooleanExtra("reload_textures", false));
		screen.resume();
	}

	private View premiumRow(int key) {
		// Builds a fresh row view on every call, so after a toggle the row must be fetched again
		// to see its new state.
		return pref(activity, key).getView(null, activity.getListView());
	}

	@Test
	public void premiumToggleIsSavedAndPreviewedButStaysLockedInTheWallpaper() throws Exception {
		View row = premiumRow(R.string.cfg_anim_seasons);
		// While the feature is not bought, the row's action icon is the buy icon.
		assertEquals(R.drawable.ic_buy, shadowOf(((ImageView) row.findViewById(R.id.action_icon)).getDrawable()).getCreatedFromResId());
		// a checked feature not bought shows the hint banner, whose text animates without end
		ShadowChoreographer.setPaused(true);
		row.findViewById(R.id.toggle_area).performClick();
		idle();

		assertTrue(prefs().getBoolean(key(R.string.cfg_anim_seasons), false));
		assertTrue(config().seasons);
		// The base config of a newly created RendererConfig still has seasons off, while the
		// preview's config has it on.
		assertFalse(((RendererConfig) RendererConfig.create().getBaseConfig()).seasons);
	}

	@Test
	public void ownedPremiumActionOpensItsOptionsAndTheWeatherScreen() throws Exception {
		// Both features are marked bought before the rows are built, and are unset in finally so
		// later tests see them unbought.
		TestPurchases.set(activity.getString(R.string.sku_seasons), true);
		TestPurchases.set(activity.getString(R.string.sku_weather), true);
		try {
			idle();
			View row = premiumRow(R.string.cfg_anim_seasons);
			ImageView action = (ImageView) row.findViewById(R.id.action_icon);
			// An owned feature shows a settings icon in place of the buy icon.
			assertEquals(R.drawable.ic_settings, shadowOf(action.getDrawable()).getCreatedFromResId());
			row.findViewById(R.id.toggle_area).performClick();
			idle();
			// Fetched again because the toggle changed the row's state.
			row = premiumRow(R.string.cfg_anim_seasons);
			row.findViewById(R.id.action_icon).performClick();
			idle();

			// the options group: its opacity slider is saved and the preview reloads when the group closes
			AlertDialog group = (AlertDialog) ShadowDialog.getLatestDialog();
			ListView options = find(group.getWindow().getDecorView(), ListView.class);
			// The group's first option is the seasons opacity preference itself.
			assertEquals(pref(activity, R.string.cfg_anim_seasons_opacity), options.getItemAtPosition(0));
			options.performItemClick(null, 0, 0);
			AlertDialog slider = (AlertDialog) ShadowDialog.getLatestDialog();
			find(slider.getWindow().getDecorView(), EditText.class).setText("35");
			slider.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			group.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(35, prefs().getInt(key(R.string.cfg_anim_seasons_opacity), 0));
			// 35 reaches the config as 35/100 = 0.35 once the group closes with its positive
			// button.
			assertEquals(0.35f, config().seasonsOpacity, 0.001f);

			// the weather feature's action opens the weather settings, whose OK reloads the preview
			row = premiumRow(R.string.cfg_anim_weather);
			row.findViewById(R.id.toggle_area).performClick();
			premiumRow(R.string.cfg_anim_weather).findViewById(R.id.action_icon).performClick();
			ShadowActivity.IntentForResult weather = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(WeatherSettingsActivity.class.getName(), weather.intent.getComponent().getClassName());
			// The weather settings are started for a result with request code 1.
			assertEquals(1, weather.requestCode);
		} finally {
			TestPurchases.set(activity.getString(R.string.sku_seasons), false);
			TestPurchases.set(activity.getString(R.string.sku_weather), false);
		}
	}

	private void action(int icon) {
		View row = pref(activity, R.string.cfg_prefs_actions).getView(null, activity.getListView());
		// The action icons sit in the row's widget_frame; each is matched by the drawable resource
		// it was created from.
		ViewGroup icons = (ViewGroup) row.findViewById(android.R.id.widget_frame);
		for (int i = 0; i < icons.getChildCount(); i++) {
			ImageView v = (ImageView) icons.getChildAt(i);
			if (shadowOf(v.getDrawable()).getCreatedFromResId() == icon) {
				v.performClick();
				idle();
				return;
			}
		}
		// Fails with the icon's resource entry name when no icon matches.
		throw new AssertionError("no action icon " + activity.getResources().getResourceEntryName(icon));
	}

	@Test
	public void actionsRowOpensReportStoreMoreAppsAndHowTo() throws Exception {
		action(R.drawable.action_feedback);
		assertEquals(CrashReportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		action(R.drawable.action_rate_app);
		// The rating intent's data names this package as the store id.
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("id=" + activity.getPackageName()));
		action(R.drawable.action_more_apps);
		assertEquals(MoreAppsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The how-to dialog shown on opening is dismissed first, so a showing one afterwards must
		// come from the action.
		shown("InfoDialog").dismiss();
		action(R.drawable.action_how_to_use);
		Dialog info = shown("InfoDialog");
		assertTrue(info.isShowing());
		assertNotNull(info.findViewById(R.id.message_text));
	}

	@Test
	public void fullscreenPreviewOpensTheWallpaperScreenWithoutItsBar() throws Exception {
		tap(activity, pref(activity, R.string.cfg_fullscreen_preview));
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(preview.getBooleanExtra("hide_bar", false));
	}

	/** Whether the weather service was asked for an update since the last call. */
	private static boolean startedWeatherUpdate() {
		boolean found = false;
		Intent i;
		// Drains the whole started-service queue, so each call also clears earlier starts; found
		// stays true once any update start for WeatherService is seen.
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			found |= WeatherService.class.getName().equals(i.getComponent().getClassName()) && "update".equals(i.getAction());
		}
		return found;
	}

	@Test
	public void searchedCityBecomesTheLocationAndAutomaticWeatherIsRefreshed() throws Exception {
		WeatherServer server = WeatherTestState.startServer();
		TestPurchases.set(activity.getString(R.string.sku_weather), true);
		try {
			// the location is asked for once the (owned) weather feature is on
			LocationPreference location = (LocationPreference) pref(activity, R.string.cfg_location);
			// The location preference is not listed until the weather feature is switched on.
			assertFalse(listed(activity, location));
			premiumRow(R.string.cfg_anim_weather).findViewById(R.id.toggle_area).performClick();
			idle();
			tap(activity, location);

			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.search_field)).setText("Par");
			dialog.findViewById(R.id.search_button).performClick();
			ListView results = (ListView) dialog.findViewById(R.id.search_results);
			// The search runs against the local weather server; the wait ends when the results
			// list is visible and holds entries.
			WeatherTestState.await("search results", () -> results.getVisibility() == View.VISIBLE && results.getCount() > 0);
			// Called only to clear the service starts made so far.
			startedWeatherUpdate();
			results.performItemClick(null, 0, 0);
			WeatherTestState.await("location resolved", () -> !dialog.isShowing());

			assertEquals("Paris", WeatherTestState.storedLocation().getSource());
			// the preview's automatic weather asks the weather service for an update (1.5 s later)
			ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
			assertTrue(startedWeatherUpdate());
		} finally {
			TestPurchases.set(activity.getString(R.string.sku_weather), false);
			server.stop();
		}
	}

	@Test
	public void takeCurrentWallpaperSavesItAsTheBackground() throws Exception {
		Preference take = pref(activity, R.string.cfg_virt_take_current_wp);
		// Disabled while there is no static wallpaper to take.
		assertFalse(take.isEnabled());
		File home = new File(app().getCacheDir(), "home.png");
		ImageIO.write(new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB), "png", home);
		screen.pause();
		// The wallpaper is set while the screen is paused, so resuming makes it check again and
		// enable the preference.
		SettingsScreen.staticWallpaper(home);
		screen.resume();
		idle();
		assertTrue(take.isEnabled());

		int opened = shadowOf(app()).getBroadcastIntents().size();
		tap(activity, take);
		File saved = activity.getFileStreamPath("cur_wp.jpg");
		// Polls until the background key holds the file URI of cur_wp.jpg in the app's files.
		WeatherTestState.await("wallpaper taken", () -> ("file://" + saved).equals(prefs().getString(key(R.string.cfg_texBg), null)));
		assertTrue(saved.length() > 0);
		// The native log shows texture 0 loaded from that file.
		NativeLog.await(handle(), "texture 0 (max 512) file://" + saved);
		screen.pause();
		// The first broadcast after taking the wallpaper asks for textures to be reloaded.
		assertTrue(shadowOf(app()).getBroadcastIntents().get(opened).getBooleanExtra("reload_textures", false));
		screen.resume();
	}
}
