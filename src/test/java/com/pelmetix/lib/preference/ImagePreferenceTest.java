/*
 * Checks the background image preference in MySettings. Choosing a built-in asset from its gallery
 * dialog and picking an image through the dialog's positive button both lead through the crop
 * screen. Either way the result is stored in app-private files, and the preference is set to that
 * path.
 */
package com.pelmetix.lib.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.oblatia.wallpapers.fx.color.free.MySettings;
import com.oblatia.wallpapers.fx.color.free.R;
import com.pelmetix.lib.preference.widget.GalleryGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import testsupport.SettingsScreen;
import testsupport.TestImages;

@RunWith(RobolectricTestRunner.class)
public class ImagePreferenceTest {

	@Before
	public void setUp() throws Exception {
		TestImages.reset();
	}

	@Test
	public void aBuiltInChoiceIsCroppedAndStoredAsTheBackground() throws Exception {
		MySettings settings = SettingsScreen.open(MySettings.class).get();
		ImagePreference bg = (ImagePreference) SettingsScreen.pref(settings, R.string.cfg_texBg);
		// Tapping the preference opens its gallery dialog, the latest one ShadowDialog records.
		SettingsScreen.tap(settings, bg);

		Dialog gallery = ShadowDialog.getLatestDialog();
		GalleryGridView grid = SettingsScreen.find(gallery.getWindow().getDecorView(), GalleryGridView.class);
		// Finds the asset by its item string rather than a fixed position; -1 remains if it is
		// absent.
		int meadow = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("assets://bg_meadow.png".equals(grid.getAdapter().getItem(i))) {
				meadow = i;
			}
		}
		assertTrue("the asset is a choice", meadow >= 0);
		// No view is passed; the grid's click handling uses only the position.
		grid.performItemClick(null, meadow, meadow);

		// The crop intent's data is the asset URI itself.
		assertEquals(Uri.parse("assets://bg_meadow.png"), TestImages.cropThrough(settings).getData());

		String stored = new File(settings.getFilesDir(), settings.getString(R.string.cfg_texBg_local_name)).getAbsolutePath();
		assertEquals(stored, SettingsScreen.prefs().getString(settings.getString(R.string.cfg_texBg), null));
		// A non-empty file shows the crop wrote image data, not just a path.
		assertTrue(new File(stored).length() > 0);
	}

	@Test
	public void theGalleryButtonPicksAnImageThatIsCroppedToo() throws Exception {
		MySettings settings = SettingsScreen.open(MySettings.class).get();
		SettingsScreen.tap(settings, SettingsScreen.pref(settings, R.string.cfg_texBg));
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		SettingsScreen.idle();

		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		File mine = TestImages.jpeg(new File(settings.getCacheDir(), "picked.jpg"), 640, 480, 0x00ff00, 0x0000ff);
		// Answers the exact pick intent with RESULT_OK and the file's URI, as a picker would.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mine)));

		assertEquals(Uri.fromFile(mine), TestImages.cropThrough(settings).getData());
		assertEquals(new File(settings.getFilesDir(), settings.getString(R.string.cfg_texBg_local_name)).getAbsolutePath(),
				SettingsScreen.prefs().getString(settings.getString(R.string.cfg_texBg), null));
	}
}
