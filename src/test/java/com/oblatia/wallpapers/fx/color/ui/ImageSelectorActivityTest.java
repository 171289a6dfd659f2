/*
 * Exercises the image selector that supplies the texture background. The activity is opened for
 * the cfg_texBg key and its local file name, pages of its ViewPager are reached through page(),
 * and image cells are tapped or long-pressed. TestImages.cropThrough then completes the crop step.
 * A chosen image must end up as a file named under the key, saved in preferences and announced by
 * a reload broadcast, which assertStoredWithReload checks. Deletions are checked against the
 * persisted recent list and against the files in the download directory.
 */
package com.oblatia.wallpapers.fx.color.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.fx.color.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import testsupport.SettingsScreen;
import testsupport.TestImages;
import unnamed.ImageRepository;
import unnamed.RemoteFiles;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestImages.reset();
		app = RuntimeEnvironment.getApplication();
		// External storage is reported as mounted so files in RemoteFiles' download directory can
		// be written and listed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The selector as the download notification opens it: for the background key. */
	private ImageSelectorActivity open() throws Exception {
		Intent intent = new Intent(app, ImageSelectorActivity.class).putExtra("key", app.getString(R.string.cfg_texBg))
				.putExtra("filename", app.getString(R.string.cfg_texBg_local_name));
		ImageSelectorActivity a = Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup().get();
		TestImages.run(300);
		return a;
	}

	static Fragment page(ImageSelectorActivity a, int index) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Switching to the page first makes the pager create its fragment; the tag follows the
		// android:switcher:<pager id>:<position> form that the support FragmentPagerAdapter gives
		// its pages.
		pager.setCurrentItem(index);
		SettingsScreen.idle();
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + index);
	}

	private void assertStoredWithReload(Intent crop) {
		// The expected path is the app's private file named by cfg_texBg_local_name; the crop
		// output, the saved preference and a non-empty file must all agree on it.
		String stored = app.getFileStreamPath(app.getString(R.string.cfg_texBg_local_name)).getAbsolutePath();
		assertEquals(stored, crop.getStringExtra("filename"));
		assertEquals(stored, SettingsScreen.prefs().getString(app.getString(R.string.cfg_texBg), null));
		assertTrue(new File(stored).length() > 0);
		Intent reload = null;
		for (Intent b : shadowOf(app).getBroadcastIntents()) {
			// The reload broadcast uses the component's cache path as its action; the last
			// matching broadcast is kept, and it must ask for textures to be reloaded.
			if (App.getComponent().getCachePath().equals(b.getAction())) {
				reload = b;
			}
		}
		assertTrue("reload broadcast sent", reload != null && reload.getBooleanExtra("reload_textures", false));
	}

	@Test
	public void aDownloadedImageInMyImagesIsCroppedAndStoredUnderTheKey() throws Exception {
		File mine = TestImages.jpeg(new File(RemoteFiles.getDownloadDir(), "mine.jpg"), 900, 600, 0x00ff00, 0xff00ff);
		ImageSelectorActivity a = open();
		// The selector opens on page 1, My images, rather than on Recent at page 0.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		List<View> cells = TestImages.cells(page(a, 1).getView());
		// the gallery option, then the downloaded image
		assertEquals(2, cells.size());
		cells.get(1).performClick();

		Intent crop = TestImages.cropThrough(a);
		assertEquals(Uri.fromFile(mine), crop.getData());
		assertTrue(crop.getBooleanExtra("cropSelector", false));
		assertTrue(a.isFinishing());
		assertStoredWithReload(crop);
		// and it is listed under Recent from now on
		assertEquals(Arrays.asList(Uri.fromFile(mine).toString()), ImageRepository.getInstance().getRecentImages());
	}

	@Test
	public void theGalleryOptionPicksThroughTheSystemPicker() throws Exception {
		final File mine = TestImages.jpeg(new File(app.getCacheDir(), "camera.jpg"), 800, 800, 0xffff00, 0x00ffff);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The content resolver shadow serves the picked content URI from a local JPEG, so reading
		// the chosen image works without a media store.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> {
			try {
				return new FileInputStream(mine);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		ImageSelectorActivity a = open();
		TestImages.cells(page(a, 1).getView()).get(0).performClick();

		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// Answers the picker as the system would, with the content URI as the result data.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		Intent crop = TestImages.cropThrough(a);
		assertEquals(picked, crop.getData());
		assertStoredWithReload(crop);
	}

	@Test
	public void recentListsTheImagesUsedAndLongPressSelectionDeletesThem() throws Exception {
		File first = TestImages.jpeg(new File(app.getCacheDir(), "first.jpg"), 400, 300, 0xff0000, 0x00ff00);
		File second = TestImages.jpeg(new File(app.getCacheDir(), "second.jpg"), 400, 300, 0x0000ff, 0xffffff);
		ImageRepository.getInstance().recentStore.add(Uri.fromFile(first).toString());
		ImageRepository.getInstance().recentStore.add(Uri.fromFile(second).toString());
		// Both entries are saved before opening so the Recent page reads them from storage.
		ImageRepository.getInstance().recentStore.save();

		ImageSelectorActivity a = open();
		Fragment recent = page(a, 0);
		List<View> cells = TestImages.cells(recent.getView());
		assertEquals(2, cells.size());
		// newest first: long-press "second", then Delete in the action bar
		cells.get(0).performLongClick();
		TestImages.described(a.getWindow().getDecorView(), app.getString(R.string.delete)).performClick();
		SettingsScreen.idle();
		assertEquals(1, TestImages.cells(recent.getView()).size());
		// Reloading the store shows the deletion was persisted and not only removed from the list
		// in memory.
		ImageRepository.getInstance().recentStore.load();
		assertEquals(Arrays.asList(Uri.fromFile(first).toString()), ImageRepository.getInstance().getRecentImages());

		TestImages.cells(recent.getView()).get(0).performClick();
		// A remaining recent image still leads on to the crop step.
		assertEquals(Uri.fromFile(first), TestImages.cropThrough(a).getData());
	}

	@Test
	public void aRecentImageDeletedSinceShowsTheErrorAndNoCrop() throws Exception {
		// The file is never written, so the recent entry points at nothing.
		File gone = new File(app.getCacheDir(), "gone.jpg");
		ImageRepository.getInstance().recentStore.add(Uri.fromFile(gone).toString());
		ImageSelectorActivity a = open();
		TestImages.cells(page(a, 0).getView()).get(0).performClick();
		// Waits until the activity finishes by itself after the failed load.
		TestImages.await("load error", a::isFinishing);
		assertEquals(app.getString(R.string.error_loading_image), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		// Nothing was saved under the background key.
		assertNull(SettingsScreen.prefs().getString(app.getString(R.string.cfg_texBg), null));
	}

	@Test
	public void longPressSelectionInMyImagesDeletesTheFiles() throws Exception {
		File keep = TestImages.jpeg(new File(RemoteFiles.getDownloadDir(), "keep.jpg"), 300, 200, 0xff0000, 0x00ff00);
		File drop = TestImages.jpeg(new File(RemoteFiles.getDownloadDir(), "drop.jpg"), 300, 200, 0x0000ff, 0xffffff);
		// A modification time five seconds later makes drop the newer file, so it sorts before
		// keep.
		drop.setLastModified(keep.lastModified() + 5000);
		ImageSelectorActivity a = open();
		Fragment mine = page(a, 1);
		List<View> cells = TestImages.cells(mine.getView());
		// Three cells: the gallery option and the two downloaded images.
		assertEquals(3, cells.size());
		// newest first: "drop" follows the gallery option; a tap while selecting toggles "keep" off again
		cells.get(1).performLongClick();
		cells.get(2).performClick();
		cells.get(2).performClick();
		TestImages.described(a.getWindow().getDecorView(), app.getString(R.string.delete)).performClick();
		SettingsScreen.idle();
		assertFalse(drop.exists());
		assertTrue(keep.exists());
		// Only the gallery option and keep remain listed.
		assertEquals(2, TestImages.cells(mine.getView()).size());
	}
}
