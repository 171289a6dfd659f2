/*
 * Exercises the crash report screen. A crash, or the feedback action, starts CrashReportActivity
 * with an intent. The activity shows a progress dialog while it gathers data, then a CrashDialog
 * whose buttons show the details, send the report or close it. The tests find the started intent
 * with nextStarted, build the activity from it and wait with awaitReportDialog, which idles the
 * main looper until the report dialog is showing. Sending is checked through the chooser's
 * SEND_MULTIPLE intent and its zipped logs, and closing is checked by the deleted attachment
 * folder.
 */
package tiny.lib.log.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblatia.wallpapers.fx.color.free.MySettings;
import com.oblatia.wallpapers.fx.color.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import testsupport.SettingsScreen;

@RunWith(RobolectricTestRunner.class)
public class CrashReportActivityTest {

	/**
	 * Reports started from a crash handler outside any activity show up among this application's
	 * started intents.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the report's attachments go to external storage, "removed" by default under Robolectric
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void crashOnMainThreadOpensReportThatShowsAndSendsTheZippedLog() throws Exception {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("boom in the main thread");
			}
		});
		try {
			// Idling runs the posted runnable, and its exception surfaces here, where it is caught
			// below.
			shadowOf(Looper.getMainLooper()).idle();
			fail("the posted crash did not happen");
		} catch (IllegalStateException crash) {
			// what the main looper's thread does with an exception it does not catch
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		}

		// Handing the crash to the default handler leads to CrashReportActivity being started on
		// the application.
		Intent opened = nextStarted(app, CrashReportActivity.class);
		CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class, opened).setup().get();
		CrashDialog dialog = awaitReportDialog();
		// A crash report has no description panel; only feedback asks for a description.
		assertEquals(View.GONE, dialog.descriptionPanel.getVisibility());

		// The neutral button writes the details into the message view and leaves the dialog open.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		String shown = dialog.messageView.getText().toString();
		assertTrue(shown, shown.contains("IllegalStateException: boom in the main thread"));
		assertTrue(dialog.isShowing());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Sending goes through a chooser that wraps a SEND_MULTIPLE intent, whose stream URIs are
		// the zipped attachments.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("boom in the main thread"));
		ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		String internalLog = null;
		String nativeLog = null;
		// Attachments are matched by their last path segment; any others are ignored.
		for (Uri uri : streams) {
			if (uri.getLastPathSegment().equals("logint.txt.zip")) {
				internalLog = unzip(new File(uri.getPath()));
			} else if (uri.getLastPathSegment().equals("jnilog.txt.zip")) {
				nativeLog = unzip(new File(uri.getPath()));
			}
		}
		assertNotNull(String.valueOf(streams), internalLog);
		// The internal log names the crashing thread, which here is the test thread that passed
		// the exception on.
		assertTrue(internalLog, internalLog.contains("Uncaught exception in " + Thread.currentThread().getName()));
		// the native renderer's log goes with it
		assertNotNull(String.valueOf(streams), nativeLog);
		assertTrue(nativeLog, nativeLog.contains("init: "));
		// Sending ends the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void feedbackFromTheSettingsAsksForADescriptionOfAtLeastFiveCharacters() throws Exception {
		SettingsScreen.liveWallpaperDevice();
		MySettings settings = SettingsScreen.open(MySettings.class).get();
		Preference actions = settings.findPreference(settings.getString(R.string.cfg_prefs_actions));
		ViewGroup icons = actions.getView(null, settings.getListView()).findViewById(android.R.id.widget_frame);
		for (int i = 0; i < icons.getChildCount(); i++) {
			ImageView icon = (ImageView) icons.getChildAt(i);
			// Only the icon created from action_feedback is clicked among the action icons.
			if (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.action_feedback) {
				icon.performClick();
			}
		}
		Intent opened = nextStarted(settings, CrashReportActivity.class);
		// Feedback is not a crash, so crash_fatal must be false. Using true as the default makes a
		// missing extra fail the check.
		assertFalse(opened.getBooleanExtra("crash_fatal", true));
		CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class, opened).setup().get();
		CrashDialog dialog = awaitReportDialog();
		assertEquals(View.VISIBLE, dialog.descriptionPanel.getVisibility());

		// " abc " has five characters but only three once trimmed, so it is refused.
		dialog.descriptionEdit.setText(" abc ");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Description of the problem required!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refusal shows an alert and neither sends anything nor finishes the activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		dialog.descriptionEdit.setText("Colours freeze");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text starts with the description, followed by a blank line, and also names the
		// reason as feedback.
		assertTrue(text, text.startsWith("DESCR: Colours freeze\n\n") && text.contains("Reason: feedback"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeOfTheReportOfABackgroundCrashDeletesItsFiles() throws Exception {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalArgumentException("boom in a worker");
			}
		}, "crashing worker");
		worker.start();
		// join returns once the worker has died, by which point its uncaught exception has been
		// handled on that thread.
		worker.join();

		Intent opened = nextStarted(app, CrashReportActivity.class);
		// The intent names the crash file written for the worker's exception, and it exists until
		// the activity reads it.
		File crashFile = new File(opened.getStringExtra("crash_file"));
		assertTrue(crashFile.exists());
		CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class, opened).setup().get();
		CrashDialog dialog = awaitReportDialog();
		// Collecting the report deletes the crash file.
		assertFalse(crashFile.exists());
		File attachments = activity.streamDir;
		assertTrue(new File(attachments, "logint.txt.zip").exists());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Closing deletes the whole attachment folder and starts nothing.
		assertFalse(attachments.exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void turnedWhileCollectingTheReportIsCollectedAgain() throws Exception {
		Thread worker = new Thread(() -> {
			throw new IllegalArgumentException("boom before turning");
		}, "crashing worker");
		worker.start();
		worker.join();

		Intent opened = nextStarted(app, CrashReportActivity.class);
		// recreate turns the activity while the report is being collected. The new instance's
		// dialog must still show the exception, so the report is collected again.
		CrashReportActivity turned = Robolectric.buildActivity(CrashReportActivity.class, opened).setup().recreate().get();
		awaitReportDialog();
		turned.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		String shown = turned.dialog.messageView.getText().toString();
		assertTrue(shown, shown.contains("IllegalArgumentException: boom before turning"));
	}

	private static Intent nextStarted(Context context, Class<?> cls) {
		ShadowContextWrapper shadow = shadowOf((ContextWrapper) context);
		Intent intent;
		// Drains the started intents in order, skipping those for other classes; drained intents
		// are gone for later calls.
		while ((intent = shadow.getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		// fail throws, so the null return is never reached.
		fail("no " + cls.getSimpleName() + " started");
		return null;
	}

	/** A progress dialog shows while the report is collected, then the report dialog. */
	private static CrashDialog awaitReportDialog() throws InterruptedException {
		// Gives collection up to 20 seconds, polling every 20 ms and idling the main looper so
		// posted dialog work runs.
		long end = System.currentTimeMillis() + 20000;
		while (!(ShadowDialog.getLatestDialog() instanceof CrashDialog) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The dialog shown just before the report dialog must be the progress dialog, already
		// hidden. With fewer than two dialogs shown, this index throws.
		ProgressDialog progress = (ProgressDialog) shown.get(shown.size() - 2);
		assertEquals("Gathering data, please wait", shadowOf(progress).getMessage().toString());
		assertFalse(progress.isShowing());
		CrashDialog dialog = (CrashDialog) shown.get(shown.size() - 1);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String unzip(File zip) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			assertNotNull(in.getNextEntry());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the entry. Only the first entry of the zip is read.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}
