/*
 * Exercises the selector's third page, the download tab, against a catalogue server that serves
 * the files of a cache folder. It covers the listing with new and pinned badges, tap-to-download
 * through WallpaperDownloadService, the progress dialog's cancel and hide buttons, and the
 * notifications that follow. It also covers the crop that stores the result as the background.
 * setUp writes the catalogue and one earlier download, then starts the server. Each test opens the
 * tab, clicks a cell and drives the requested service by hand, because the test runner starts no
 * services itself. tearDown destroys every service created this way, then stops the server.
 */
package com.oblatia.wallpapers.fx.color.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.app.WallpaperDownloadService;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.ui.ImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import standin.catalogue.CatalogueServer;
import testsupport.SettingsScreen;
import testsupport.TestImages;
import unnamed.Downloader;
import unnamed.Downloads;
import unnamed.RemoteFiles;

@RunWith(RobolectricTestRunner.class)
public class RemoteImagesFragmentTest {

	private Application app;
	private File folder;
	/**
	 * Tests that stop the server early must assign their new one here, so tearDown stops the
	 * running one.
	 */
	private CatalogueServer server;
	/**
	 * Filled by runStartedService; tearDown destroys each entry.
	 */
	private final List<ServiceController<WallpaperDownloadService>> services = new ArrayList<ServiceController<WallpaperDownloadService>>();

	@Before
	public void setUp() throws Exception {
		TestImages.reset();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the catalogue: a folder of my own images; "old" has been there a month, the others are new
		folder = new File(app.getCacheDir(), "catalogue");
		// The badge assertions expect the cells in the order dunes, old, sea: new, no badge,
		// pinned.
		TestImages.noise(new File(folder, "dunes.jpg"), 1200, 900, 2);
		TestImages.noise(new File(folder, "old.jpg"), 1200, 900, 1)
				.setLastModified(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
		TestImages.jpeg(new File(folder, "sea.jpg"), 1600, 1000, 0x2040c0, 0x40c0f0);
		// "sea" was downloaded before
		TestImages.jpeg(new File(RemoteFiles.getDownloadDir(), "sea.jpg"), 1600, 1000, 0x2040c0, 0x40c0f0);
		// Retries for up to 120000 ms, polling every 500 ms; after the deadline the last
		// BindException is rethrown.
		long deadline = System.currentTimeMillis() + 120000;
		while (server == null) {
			try {
				server = new CatalogueServer(folder, app.getString(R.string.remote_base_url)).start();
			} catch (BindException e) {
				// another test JVM on this machine holds the port
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		// the services end as the system ends them, their downloads with them
		for (ServiceController<WallpaperDownloadService> service : services) {
			service.destroy();
		}
		server.stop();
	}

	private ImageSelectorActivity openDownloadTab() throws Exception {
		// The extras give the preference key and local file name the crop result is stored under.
		// The tests later compare that preference with getFileStreamPath of this name.
		Intent intent = new Intent(app, ImageSelectorActivity.class).putExtra("key", app.getString(R.string.cfg_texBg))
				.putExtra("filename", app.getString(R.string.cfg_texBg_local_name));
		return showDownloadTab(Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup().get());
	}

	/**
	 * Waits until exactly three cells exist and each shows a bitmap with CENTER_CROP. A cell still
	 * showing its waiting icon keeps the wait going.
	 */
	private static ImageSelectorActivity showDownloadTab(ImageSelectorActivity a) throws Exception {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
		// position 2 finds the download page.
		final Fragment page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":2");
		TestImages.await("catalogue thumbnails", () -> {
			List<View> cells = TestImages.cells(page.getView());
			for (View c : cells) {
				// a thumbnail is shown cropped, the waiting icon centred
				ImageView image = (ImageView) c.findViewById(R.id.image);
				if (!(image.getDrawable() instanceof BitmapDrawable) || image.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
					return false;
				}
			}
			return cells.size() == 3;
		});
		return a;
	}

	private static List<View> cells(ImageSelectorActivity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		return TestImages.cells(a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":2").getView());
	}

	/**
	 * Yields the resource id the overlay drawable came from, or 0 with no overlay, so results
	 * compare directly with R.drawable ids.
	 */
	private static int badge(View cell) {
		ImageView overlay = (ImageView) cell.findViewById(R.id.overlay);
		return overlay.getDrawable() == null ? 0 : shadowOf(overlay.getDrawable()).getCreatedFromResId();
	}

	private void runStartedService() throws Exception {
		// A one-element array lets the lambda store what it polled, since lambdas capture only
		// effectively final locals.
		final Intent[] started = new Intent[1];
		// Each getNextStartedService call consumes one queued intent, so the intent found here is
		// the one handed to the service.
		TestImages.await("download service started", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		ServiceController<WallpaperDownloadService> service = Robolectric.buildService(WallpaperDownloadService.class, started[0]);
		services.add(service);
		// Creates the service and delivers the intent once, with start id 1, as the system would.
		service.create().startCommand(0, 1);
	}

	private Notification notification() {
		// The tests read notification id 1 only; null means none with that id is showing.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private void awaitNotification(int state, int action) throws Exception {
		// Formats the expected text from a state and an action string, such as download_done and
		// tap_to_select, then waits until EXTRA_TEXT matches it exactly.
		final String text = app.getString(R.string.notify_content_text_format, app.getString(state), app.getString(action));
		TestImages.await(text, () -> notification() != null
				&& text.equals(String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT))));
	}

	private File downloaded(String name) {
		return new File(RemoteFiles.getDownloadDir(), name);
	}

	@Test
	public void theCatalogueIsListedWithBadgesAndATapDownloadsAndCropsTheImage() throws Exception {
		ImageSelectorActivity a = openDownloadTab();
		List<View> cells = cells(a);
		assertEquals(R.drawable.ic_new, badge(cells.get(0)));
		assertEquals(0, badge(cells.get(1)));
		assertEquals(R.drawable.ic_pinned, badge(cells.get(2)));

		// Clicking the new dunes.jpg cell asks for the download service, which runStartedService
		// then runs.
		cells.get(0).performClick();
		runStartedService();
		// the download ends under the progress dialog and goes on to the crop screen
		Intent crop = TestImages.cropThrough(a);
		assertEquals(Uri.fromFile(downloaded("dunes.jpg")), crop.getData());
		// Equal lengths show the whole file arrived, not a truncated part.
		assertEquals(new File(folder, "dunes.jpg").length(), downloaded("dunes.jpg").length());
		// The crop result goes to app-private files under the intent's file name, and the
		// background preference holds that path.
		assertEquals(app.getFileStreamPath(app.getString(R.string.cfg_texBg_local_name)).getAbsolutePath(),
				SettingsScreen.prefs().getString(app.getString(R.string.cfg_texBg), null));
		// opened at once: no notification stays, and it is pinned in the catalogue now
		assertNull(notification());
		// A freshly opened selector shows the pinned badge, so it comes from the file now on disk,
		// not from the first activity's state.
		assertEquals(R.drawable.ic_pinned, badge(cells(showDownloadTab(openDownloadTab())).get(0)));
	}

	@Test
	public void withoutTheCatalogueTheTabSaysSoAndRefreshLoadsItLater() throws Exception {
		// With the server stopped before the activity exists, the first catalogue load fails.
		server.stop();
		Intent intent = new Intent(app, ImageSelectorActivity.class);
		final ImageSelectorActivity a = Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		final Fragment page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":2");
		TestImages.await("connection error", () -> page.getView().findViewById(android.R.id.empty).isShown());
		assertEquals(app.getString(R.string.connection_error_try_again),
				((TextView) page.getView().findViewById(R.id.empty_message)).getText().toString());

		// Assigned to the field so tearDown stops this server.
		server = new CatalogueServer(folder, app.getString(R.string.remote_base_url)).start();
		// clickMenuItem returns true only when the activity handled the refresh item.
		assertTrue(shadowOf(a).clickMenuItem(R.id.menu_refresh));
		showDownloadTab(a);
		// After the refresh has listed all three cells, the error view must be hidden again.
		assertFalse(page.getView().findViewById(android.R.id.empty).isShown());
	}

	@Test
	public void cancelInTheProgressDialogAbortsTheDownload() throws Exception {
		// A 40 ms delay per chunk keeps the download running long enough for the dialog's buttons
		// to be clicked mid-transfer.
		server.setChunkDelayMs(40);
		ImageSelectorActivity a = openDownloadTab();
		cells(a).get(1).performClick();
		runStartedService();
		TestImages.await("progress shown", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		final File target = downloaded("old.jpg");
		// Downloads.getStatus reports the state for a target file; the checks below wait for
		// Aborted first.
		TestImages.await("aborted", () -> Downloads.getStatus(target).state == Downloader.State.Aborted);
		// With the abort done, these checks cover what could still show up late: the dialog, the
		// partial file, a notification or a crop screen.
		TestImages.run(300);
		assertFalse(progress.isShowing());
		assertFalse(target.exists());
		assertNull(notification());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void hideKeepsDownloadingAndTheNotificationOpensTheSelectorToCropIt() throws Exception {
		server.setChunkDelayMs(40);
		ImageSelectorActivity a = openDownloadTab();
		cells(a).get(0).performClick();
		runStartedService();
		TestImages.await("progress shown", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Waits until the bar has turned to percent with some progress, so the hide comes in
		// mid-download.
		TestImages.await("progress in percent", () -> !progress.isIndeterminate() && progress.getProgress() > 0);
		progress.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestImages.run(100);
		assertFalse(progress.isShowing());
		awaitNotification(R.string.download_done, R.string.tap_to_select);
		assertTrue(downloaded("dunes.jpg").exists());
		// Hiding the dialog keeps the download going, but the crop must wait for the user.
		assertNull("no crop without a tap", shadowOf(a).getNextStartedActivityForResult());

		// "Download complete, tap to select"
		notification().contentIntent.send();
		// The notification's intent is expected to start the selector with action select_bg;
		// building it from that intent shows it opens on page 2 and leads to the crop.
		TestImages.run(100);
		Intent select = shadowOf(app).getNextStartedActivity();
		assertEquals("select_bg", select.getAction());
		ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, select).setup().get();
		TestImages.run(300);
		assertEquals(2, ((ViewPager) selector.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(Uri.fromFile(downloaded("dunes.jpg")), TestImages.cropThrough(selector).getData());
		assertEquals(app.getFileStreamPath(app.getString(R.string.cfg_texBg_local_name)).getAbsolutePath(),
				SettingsScreen.prefs().getString(app.getString(R.string.cfg_texBg), null));
	}

	@Test
	public void aFailedDownloadSaysSoAndItsNotificationRetries() throws Exception {
		ImageSelectorActivity a = openDownloadTab();
		// the server loses the image after listing it
		File original = new File(folder, "dunes.jpg");
		File aside = new File(app.getCacheDir(), "dunes.jpg");
		// Moving the file aside after the listing makes the server fail the download of a file it
		// has just listed.
		assertTrue(original.renameTo(aside));
		cells(a).get(0).performClick();
		runStartedService();
		final File target = downloaded("dunes.jpg");
		awaitNotification(R.string.download_fail, R.string.tap_to_retry);
		TestImages.run(100);
		// Besides the notification, the failure shows a connection_error toast, and no partial
		// file is left.
		assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
		assertFalse(target.exists());

		// back on the server, "tap to retry" fetches it
		assertTrue(aside.renameTo(original));
		// The retry intent asks for the service again; the second runStartedService drives that
		// new request.
		notification().contentIntent.send();
		TestImages.run(100);
		runStartedService();
		awaitNotification(R.string.download_done, R.string.tap_to_select);
		assertEquals(original.length(), target.length());
	}
}
