/*
 * Checks the clock text size row of a 3x2 widget's settings screen. Its slider progress is the
 * size minus 20, arrow keys move it, and the number beside it follows. Pressing back returns
 * RESULT_OK and saves the new size in the widget's config.
 */
package com.oblatia.wallpapers.fx.color.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.appwidget.WidgetConfig;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.free.widgets.MyWidget3x2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.SettingsScreen;
import testsupport.WeatherTestState;
import testsupport.WidgetHost;

/**
 * The inline slider (InlineSliderPreference) as the widget settings show it: moved on its row, its
 * value is shown beside it and goes into the widget's config.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTextSizeSliderTest {

	@Before
	public void setUp() throws Exception {
		WeatherTestState.reset();
	}

	@Test
	public void sliderMovedOnItsRowSetsTheClockTextSize() throws Exception {
		int id = WidgetHost.add(MyWidget3x2.class, 180, 110);
		// The size before any change; the slider's starting position and the later "larger" check
		// both compare against it.
		int size = WidgetConfig.forWidgetId(id).clockTextSize;
		AppWidgetSettingsActivity a = WidgetHost.openSettings(id);
		// Builds the preference's row view directly, with the list view as parent, so its child
		// views can be reached without scrolling or layout.
		View row = SettingsScreen.pref(a, R.string.cfg_clockTextSize).getView(null, a.getListView());
		SeekBar slider = (SeekBar) row.findViewById(android.R.id.text1);
		// Progress is offset by 20. A max of 76 means sizes from 20 to 96, and a stored size of 40
		// shows as progress 20.
		assertEquals(96 - 20, slider.getMax());
		assertEquals(size - 20, slider.getProgress());

		// three steps to the right with the keys
		for (int i = 0; i < 3; i++) {
			// Each key-down moves the bar by its key step; the test needs only a larger value, not
			// an exact one.
			slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		// Lets posted main-thread work run, so the label reflects the new progress before it is
		// read.
		SettingsScreen.idle();
		int chosen = slider.getProgress() + 20;
		assertTrue(chosen > size);
		// Keeps only the digits of the label, so a label such as "size 52" compares as "52".
		assertEquals(String.valueOf(chosen), ((TextView) row.findViewById(android.R.id.text2)).getText().toString().replaceAll("[^0-9]", ""));

		// The activity must have reported RESULT_OK and written the size to the config by the time
		// onBackPressed returns.
		a.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(chosen, WidgetConfig.forWidgetId(id).clockTextSize);
	}
}
