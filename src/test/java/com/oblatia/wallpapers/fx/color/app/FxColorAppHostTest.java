/*
 * Exercises the typed getters and putters of the FxColorAppHost singleton against its
 * SharedPreferences. It reads them first with the file empty, then after raw values are written
 * under the plain key names, and last reads back what the store's own put methods wrote.
 */
package com.oblatia.wallpapers.fx.color.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.oblatia.wallpapers.fx.color.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The "fx.color" settings store: each typed getter reads the value stored under the key's text, or
 * the resource default while none is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class FxColorAppHostTest {

	@Test
	public void typedGettersGiveTheStoredValueOrTheResourceDefault() {
		FxColorAppHost store = FxColorAppHost.getInstance();
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// the store keeps the first Application of this JVM: its file is the one to look at
		SharedPreferences prefs = store.getPreferences();
		// Clearing first makes every getter fall back to its default, whatever earlier tests
		// stored in the shared file.
		prefs.edit().clear().commit();

		assertEquals(2, store.getInt(R.string.cfg_bg_force_scroll_screens, R.integer.cfg_bg_force_scroll_screens_default));
		assertTrue(store.getBoolean(R.string.cfg_weather_sun, R.bool.cfg_weather_sun_default));
		assertEquals(res.getString(R.string.def_texBg), store.getStringOrDefault(R.string.cfg_texBg, R.string.def_texBg));
		assertEquals(0xffff8a3d, store.getColor(R.string.cfg_blend_color, R.color.blend_color_default));
		// The opacity is kept as a percentage and read as a fraction: the default gives 0.5f, and
		// a stored 75 reads back as 0.75f.
		assertEquals(0.5f, store.getFloat(R.string.cfg_blend_opacity, R.integer.cfg_blend_opacity_default), 0f);
		// without a default resource: 0, false, null
		assertEquals(0, store.getInt(R.string.cfg_bg_force_scroll_screens, 0));
		assertFalse(store.getBoolean(R.string.cfg_weather_sun, 0));
		assertNull(store.getStringOrDefault(R.string.cfg_texBg, 0));
		// The default update interval is 30 minutes, 30 * 60000 = 1,800,000 ms.
		assertEquals(30 * 60000L, store.getUpdateInterval());

		prefs.edit().putInt("cfg_bg_force_scroll_screens", 5).putBoolean("cfg_weather_sun", false)
				.putString("cfg_texBg", "file:///sdcard/bg.jpg").putInt("cfg_blend_color", 0xff112233)
				.putInt("cfg_blend_opacity", 75).putInt("cfg_weather_update_interval", 6).commit();
		assertEquals(5, store.getInt(R.string.cfg_bg_force_scroll_screens, R.integer.cfg_bg_force_scroll_screens_default));
		assertFalse(store.getBoolean(R.string.cfg_weather_sun, R.bool.cfg_weather_sun_default));
		assertEquals("file:///sdcard/bg.jpg", store.getStringOrDefault(R.string.cfg_texBg, R.string.def_texBg));
		assertEquals(0xff112233, store.getColor(R.string.cfg_blend_color, R.color.blend_color_default));
		assertEquals(0.75f, store.getFloat(R.string.cfg_blend_opacity, R.integer.cfg_blend_opacity_default), 0f);
		assertEquals(60 * 60000L, store.getUpdateInterval());

		// what the store puts is stored under the key's text
		store.putInt(R.string.cfg_degreeMode, 1);
		store.putBoolean(R.string.cfg_weather_rain, false);
		store.putString(R.string.cfg_location, "Oslo");
		assertEquals(1, prefs.getInt("cfg_degreeMode", -1));
		// isCelsius is false once cfg_degreeMode holds 1.
		assertFalse(store.isCelsius());
		assertFalse(prefs.getBoolean("cfg_weather_rain", true));
		assertEquals("Oslo", prefs.getString("cfg_location", null));
	}
}
