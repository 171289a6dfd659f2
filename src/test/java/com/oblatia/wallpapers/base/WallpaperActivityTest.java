/*
 * Drives the wallpaper preview activity through Robolectric and checks three things: the native
 * renderer's log, the config the renderer receives and what each button starts. Every test opens
 * the activity with the intent that IntentUtils builds for WallpaperTestActivity, which must
 * resolve to WallpaperActivity. Each test then polls NativeLog for lines tied to the renderer's
 * native handle. setUp stores a known background in the FxColorAppHost singleton. tearDown closes
 * the last activity and removes the keys the tests wrote, because the singleton's preferences
 * carry over from one test to the next.
 */
package com.oblatia.wallpapers.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.free.MySettings;
import com.oblatia.wallpapers.fx.color.free.MyWallpaper;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.themes.RendererConfig;
import com.oblatia.wallpapers.fx.color.ui.WallpaperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import testsupport.NativeLog;
import tiny.lib.misc.utils.IntentUtils;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

	private Application app;
	private FxColorAppHost settings;
	private ActivityController<WallpaperActivity> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		settings = FxColorAppHost.getInstance();
		// A fixed background, so the texture line in the native log is known in advance: this
		// asset loads as 480x800.
		settings.putString(R.string.cfg_texBg, "assets://bg_meadow.png");
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Tears down only the activity the field currently points at; a test that opens a
			// second activity has already closed the first.
			controller.pause().stop().destroy();
		}
		settings.getPreferences().edit().remove(app.getString(R.string.cfg_texBg))
				.remove(app.getString(R.string.cfg_anim_seasons)).commit();
	}

	/** Opens the preview with the intent the settings screen builds for WallpaperTestActivity. */
	private WallpaperActivity open(boolean hideBar) {
		Intent intent = IntentUtils.createIntentFor(WallpaperTestActivity.class).putExtra("hide_bar", hideBar);
		// Guards the mapping of the test-activity class onto WallpaperActivity; otherwise
		// buildActivity would run a different component than the one the intent names.
		assertEquals(WallpaperActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(WallpaperActivity.class, intent).setup();
		return controller.get();
	}

	private static void click(WallpaperActivity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		// Clicks may post work to the main looper; idling runs that work before the caller checks
		// the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void previewRendersTheSettingsAndItsButtonsAct() throws Exception {
		WallpaperActivity a = open(false);
		// The handle keys every NativeLog lookup to this renderer instance.
		long handle = a.renderer.nativeHandle;
		ViewGroup container = a.findViewById(R.id.container);
		assertTrue(container.getChildAt(0) instanceof GLSurfaceView);
		// await blocks until a line containing "texture 0" appears and returns the log so far,
		// whose first line must be the creation line flagged preview=1.
		List<String> log = NativeLog.await(handle, "texture 0");
		assertTrue(log.toString(), log.get(0).startsWith("created: preview=1"));
		assertTrue(log.toString(), NativeLog.has(log, "texture 0 (max 512) assets://bg_meadow.png: 480x800"));
		assertTrue(log.toString(), NativeLog.has(log, "resumed"));

		// centred after 250 ms; the FPS label is refreshed once a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		NativeLog.await(handle, "offsets 0.50,0.50 steps 0.00,0.00 pixels 0,0");
		TextView fps = a.findViewById(R.id.fps);
		// The FPS label depends on frames drawn off the main thread, so the loop sleeps in real
		// time and drains the main looper for up to 3 s until the label has text such as "FPS:
		// 59.94 " (two decimals, trailing space).
		long deadline = System.currentTimeMillis() + 3000;
		while (fps.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(fps.getText().toString(), fps.getText().toString().matches("FPS: \\d+\\.\\d\\d "));

		// Both the down time and the event time are taken from uptime, and the native log must
		// then report the touch at the same 30,40 coordinates.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 40, 0));
		NativeLog.await(handle, "touch 0 at 30,40");

		// back from the settings with another background: snow + and - go to native with the new settings
		settings.putString(R.string.cfg_texBg, "assets://bg_ocean.png");
		click(a, R.id.buttonSnowPlus);
		NativeLog.await(handle, "texture 0 (max 512) assets://bg_ocean.png: 480x800");
		NativeLog.await(handle, "config changed");
		// Each snow button moves the config's test field by one: a single plus gives 1, then two
		// minus give -1.
		assertEquals(1, ((RendererConfig) a.renderer.getConfig()).test);
		click(a, R.id.buttonSnowMinus);
		click(a, R.id.buttonSnowMinus);
		assertEquals(-1, ((RendererConfig) a.renderer.getConfig()).test);

		click(a, R.id.settings);
		// The settings button must start MySettings.
		assertEquals(MySettings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// the system's live wallpaper screen opens with MyWallpaper
		ComponentName picker = new ComponentName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperChange");
		// Registers the live wallpaper picker with an ACTION_CHANGE_LIVE_WALLPAPER filter in the
		// shadow package manager so the apply intent resolves; the hint test leaves it out to
		// reach the toast path.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
		IntentFilter filter = new IntentFilter(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
		assertEquals(View.VISIBLE, a.findViewById(R.id.apply_wp).getVisibility());
		click(a, R.id.apply_wp);
		Intent apply = shadowOf(a).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, apply.getAction());
		// The extra must name this app's MyWallpaper service, so the picker opens on it.
		assertEquals(new ComponentName(app, MyWallpaper.class),
				apply.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	@Test
	public void lockedSeasonsCycleInThePreview() throws Exception {
		settings.putBoolean(R.string.cfg_anim_seasons, true);
		WallpaperActivity a = open(false);
		RendererConfig config = (RendererConfig) a.renderer.getConfig();
		assertTrue(config.seasons);
		// Seasons run from 1 to 4 and wrap: after 3.5 s of looper time, season 4 becomes 4 % 4 + 1
		// = 1 and season 2 becomes 3.
		int season = config.season;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		NativeLog.await(a.renderer.nativeHandle, "config changed");
		assertEquals(season % 4 + 1, config.season);
	}

	@Test
	public void applyFallsBackToAHintAndHidesWhileTheWallpaperRuns() throws Exception {
		// opened from the settings' fullscreen preview: no test bar
		assertEquals(View.GONE, open(true).findViewById(R.id.test_bar).getVisibility());
		// Closes the first activity before opening the second; the field then refers to the second
		// one, which tearDown closes.
		controller.pause().stop().destroy();

		// no live wallpaper screen on the device: the hint names the wallpaper
		WallpaperActivity a = open(false);
		click(a, R.id.apply_wp);
		// Nothing handles ACTION_CHANGE_LIVE_WALLPAPER in this test, so no activity starts and a
		// toast naming the service label appears instead.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("Choose " + app.getString(R.string.service_label) + " in the list of live wallpapers",
				ShadowToast.getTextOfLatestToast().toString());

		// once the wallpaper runs, the apply button goes
		WallpaperService.Engine engine = Robolectric.buildService(MyWallpaper.class).create().get().onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			assertEquals(View.GONE, a.findViewById(R.id.apply_wp).getVisibility());
		} finally {
			// Destroying the engine in finally keeps a running engine from carrying into later
			// tests.
			engine.onDestroy();
		}
	}
}
