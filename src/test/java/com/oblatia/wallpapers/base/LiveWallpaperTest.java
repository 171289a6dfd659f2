/*
 * Drives MyWallpaper's engine by calling its callbacks directly, in the order the wallpaper
 * manager uses. Each test checks the renderer through its native log. The log covers creation with
 * the saved brightness and background, launcher offsets, touches, rotation, pausing and release.
 * Other tests cover a reload broadcast from another renderer, random presets locked until bought,
 * and rebuilding after a lost EGL context. setUp saves a background and brightness into
 * FxColorAppHost. showWallpaper returns the renderer's native handle once the surface exists.
 * tearDown destroys any engine still held, clears both purchases and removes every key the tests
 * write.
 */
package com.oblatia.wallpapers.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.free.MyWallpaper;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.themes.RendererConfig;
import com.oblatia.weather.WeatherService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

import testsupport.NativeLog;
import tiny.lib.billing.TestPurchases;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

	private Application app;
	private FxColorAppHost settings;
	/**
	 * Kept so tearDown can destroy an engine left by a failed test; the first test sets it to null
	 * after destroying it itself.
	 */
	private WallpaperEngine engine;
	private SurfaceHolder holder;
	/**
	 * Display size as width "x" height, matching the renderer's resized log line.
	 */
	private String size;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		settings = FxColorAppHost.getInstance();
		settings.putString(R.string.cfg_texBg, "assets://bg_meadow.png");
		// Shows up in the creation log line as brightness=0.30.
		settings.putInt(R.string.cfg_brightness, 30);
	}

	@After
	public void tearDown() {
		if (engine != null) {
			engine.onDestroy();
		}
		TestPurchases.set(app.getString(R.string.sku_random_presets), false);
		TestPurchases.set(app.getString(R.string.sku_weather), false);
		// commit rather than apply, so the keys are gone before the next test starts.
		settings.getPreferences().edit().remove(app.getString(R.string.cfg_texBg))
				.remove(app.getString(R.string.cfg_brightness)).remove(app.getString(R.string.cfg_anim_weather)).remove(app.getString(R.string.cfg_anim_random_presets))
				.remove(app.getString(R.string.cfg_anim_random_presets_interval)).commit();
	}

	/** Creates MyWallpaper's engine as the wallpaper manager does, gives it a surface of the display's size and shows it. */
	private long showWallpaper() throws Exception {
		// The engine goes through onCreate, surface created, surface changed to the display size,
		// and then visible; only after that is the renderer's log awaited.
		MyWallpaper service = Robolectric.buildService(MyWallpaper.class).create().get();
		engine = (WallpaperEngine) service.onCreateEngine();
		holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		DisplayMetrics display = app.getResources().getDisplayMetrics();
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, display.widthPixels, display.heightPixels);
		size = display.widthPixels + "x" + display.heightPixels;
		engine.onVisibilityChanged(true);
		long handle = engine.renderer.nativeHandle;
		// Once this line is logged the renderer has its surface, so callers can read the log right
		// away.
		NativeLog.await(handle, "surface created");
		return handle;
	}

	@Test
	public void liveWallpaperRendersFollowsTheLauncherAndIsReleased() throws Exception {
		// the system's wallpaper picker finds MyWallpaper
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(MyWallpaper.class.getName(), found.get(0).serviceInfo.name);
		// The service must require BIND_WALLPAPER.
		assertEquals("android.permission.BIND_WALLPAPER", found.get(0).serviceInfo.permission);

		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		// instanceCount is static and shared across tests, so it is compared with the value read
		// here, not with a fixed number.
		int instances = HbWallpaperService.instanceCount;
		// weather follows this place while shown
		TestPurchases.set(app.getString(R.string.sku_weather), true);
		// With both the purchase and the setting in place, showing the wallpaper must register a
		// WeatherService listener.
		settings.putBoolean(R.string.cfg_anim_weather, true);

		long handle = showWallpaper();
		assertEquals(instances + 1, HbWallpaperService.instanceCount);
		assertTrue(WeatherService.hasListeners());
		List<String> log = NativeLog.of(handle);
		assertTrue(log.toString(), log.get(0).startsWith("created: preview=0") && log.get(0).endsWith("brightness=0.30"));
		assertTrue(log.toString(), NativeLog.has(log, "texture 0 (max 512) assets://bg_meadow.png: 480x800"));
		assertTrue(log.toString(), NativeLog.has(log, "context created"));
		assertTrue(log.toString(), NativeLog.has(log, "resumed"));
		assertTrue(log.toString(), NativeLog.has(log, "resized " + size));

		// the launcher scrolls to the second of five pages, the user taps, the phone is turned a quarter
		engine.onOffsetsChanged(0.25f, 0.5f, 0.25f, 0f, -120, 0);
		NativeLog.await(handle, "offsets 0.25,0.50 steps 0.25,0.00 pixels -120,0");
		long t = SystemClock.uptimeMillis();
		// The down at 100,200 and the up at 140,200 must each reach native code with their own
		// positions.
		engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 140, 200, 0));
		NativeLog.await(handle, "touch 0 at 100,200");
		NativeLog.await(handle, "touch 2 at 140,200");
		// A rotation vector of (0,0,√½,√½) is a quarter turn about z: sin(θ/2) = cos(θ/2) = √½
		// gives θ = 90°, which is logged as yaw -1.57 radians.
		float s = (float) Math.sqrt(0.5);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
				.setValues(new float[] {0f, 0f, s, s}).setTimestamp(1).build());
		NativeLog.await(handle, "yaw=-1.57");

		// hidden: paused after drawing frames, sensors off
		engine.onVisibilityChanged(false);
		log = NativeLog.await(handle, "paused after");
		String paused = log.get(log.size() - 1);
		// Strips every non-digit from the last line and requires the number left to be above 0, so
		// at least one frame was drawn before the pause.
		assertTrue(paused, Long.parseLong(paused.replaceAll("\\D", "")) > 0);
		// Hiding must remove all sensor listeners as well as the weather listener.
		assertTrue(sensors.getListeners().isEmpty());
		assertFalse(WeatherService.hasListeners());

		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
		// Set to null so tearDown does not destroy the engine a second time.
		engine = null;
		log = NativeLog.await(handle, "released");
		assertTrue(log.toString(), NativeLog.has(log, "surface destroyed"));
		assertTrue(log.toString(), NativeLog.has(log, "context destroyed"));
		// The instance count returns to the value it had before the test.
		assertEquals(instances, HbWallpaperService.instanceCount);
	}

	@Test
	public void settingsBroadcastReloadsOtherInstancesOnly() throws Exception {
		long handle = showWallpaper();
		File image = new File(app.getFilesDir(), "cur_wp.png");
		// A 600x400 PNG becomes the background, so its size in the texture line shows the file was
		// loaded.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(600, 400, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"png", image);
		settings.putString(R.string.cfg_texBg, "file://" + image.getAbsolutePath());

		// the settings screen of this same renderer sent it: nothing to reload
		HbWallpaperService.sendReloadBroadcast(engine.renderer.randomId, true);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
		assertFalse(NativeLog.has(NativeLog.of(handle), "cur_wp.png"));

		// Any other id counts as another instance, so the texture is reloaded from the saved
		// setting and a config change is logged.
		HbWallpaperService.sendReloadBroadcast(engine.renderer.randomId + 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> log = NativeLog.await(handle, "texture 0 (max 512) file://" + image.getAbsolutePath() + ": 600x400");
		assertTrue(log.toString(), NativeLog.has(log, "config changed"));
	}

	@Test
	public void randomPresetsStayLockedUntilBoughtThenTheSchedulerCyclesThem() throws Exception {
		settings.putBoolean(R.string.cfg_anim_random_presets, true);
		settings.putInt(R.string.cfg_anim_random_presets_interval, 1);
		long handle = showWallpaper();
		RendererConfig config = (RendererConfig) engine.renderer.getConfig();
		assertFalse(config.randomPresets);
		// Thirty simulated seconds pass without the purchase, and no config change may reach
		// native code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Thread.sleep(200);
		assertFalse(NativeLog.has(NativeLog.of(handle), "config changed"));

		// bought: the purchase reaches the running wallpaper, and every 5 s a new preset is handed to native
		TestPurchases.set(app.getString(R.string.sku_random_presets), true);
		// Idling delivers the purchase to the running renderer, whose config then has
		// randomPresets on.
		shadowOf(Looper.getMainLooper()).idle();
		config = (RendererConfig) engine.renderer.getConfig();
		assertTrue(config.randomPresets);
		int changes = count(NativeLog.await(handle, "config changed"), "config changed");
		// The same config object is read again later, so a change must alter these fields in
		// place.
		float contrast = config.contrast, saturation = config.saturation;
		// Advancing the looper 5 s fires the scheduler; native code logs off this thread, so the
		// loop polls real time for up to 5 s until the count grows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		long deadline = System.currentTimeMillis() + 5000;
		while (count(NativeLog.of(handle), "config changed") == changes && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		// Exactly one more change, not several.
		assertEquals(changes + 1, count(NativeLog.of(handle), "config changed"));
		assertTrue(config.contrast != contrast || config.saturation != saturation);
	}

	@Test
	public void lostContextIsRebuiltWithTexturesAndSize() throws Exception {
		long handle = showWallpaper();
		// the device wakes from sleep: EGL reports the context lost at the next buffer swap
		Object egl = EGLContext.getEGL();
		// powerEvent is declared on the concrete EGL class and not on EGL10, so it is found by
		// reflection and opened with setAccessible.
		Method powerEvent = egl.getClass().getDeclaredMethod("powerEvent");
		powerEvent.setAccessible(true);
		powerEvent.invoke(egl);

		// Recovery shows as a second surface created; by then the old context was destroyed once
		// and a new one created.
		List<String> log = awaitCount(handle, "surface created", 2);
		assertEquals(log.toString(), 1, count(log, "context destroyed"));
		assertEquals(log.toString(), 2, count(log, "context created"));
		// The background texture and the resize are each logged a second time after the rebuild.
		awaitCount(handle, "texture 0 (max 512) assets://bg_meadow.png", 2);
		awaitCount(handle, "resized " + size, 2);
	}

	/** Polls, running the main looper's due work meanwhile, until the renderer's log has n lines with text. */
	private static List<String> awaitCount(long handle, String text, int n) throws Exception {
		// The deadline is 5 s of real time. The final check needs exactly n lines, so a text that
		// appears more often than n also fails, with the whole log as the message.
		long deadline = System.currentTimeMillis() + 5000;
		List<String> log = NativeLog.of(handle);
		while (count(log, text) < n && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			log = NativeLog.of(handle);
		}
		assertEquals(log.toString(), n, count(log, text));
		return log;
	}

	/**
	 * Matches text anywhere in a line, so a longer line that contains it also counts.
	 */
	private static int count(List<String> lines, String text) {
		int n = 0;
		for (String line : lines) {
			if (line.contains(text)) {
				n++;
			}
		}
		return n;
	}
}
