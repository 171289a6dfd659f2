package tiny.lib.billing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.oblatia.wallpapers.fx.color.free.MySettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.market.MarketBillingStandIn;
import tiny.lib.misc.utils.TaskExecutor;

/**
 * Plays the parts of the device for the billing tests: a new app process, the system running the
 * services the app starts, the market app (the stand-in), and the user's taps on preference rows.
 */
final class BillingHost {

	/**
	 * Shared with the test through host.app; the settings screen, the services and the broadcasts
	 * all run in this one application.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	final MarketBillingStandIn market;
	private ServiceController<BillingService> service;
	/** The intents BillingService was started with, oldest first. */
	final List<Intent> served = new ArrayList<Intent>();

	/** A new app process on a device whose market app is the stand-in. */
	BillingHost() throws Exception {
		// frames wait for the clock (see idle): the settings' hint banner animates without end
		ShadowChoreographer.setPaused(true);
		// Runs before the market is installed, and with frames already paused, because
		// restartProcess idles the main looper.
		restartProcess();
		market = MarketBillingStandIn.install(app);
	}

	/**
	 * What a new process starts with: no market connection, no requests in flight, and billing state
	 * read again from the stored settings and purchase database.
	 */
	void restartProcess() throws Exception {
		// The old instance is destroyed first so that runServices creates a fresh one for the next
		// start intent.
		if (service != null) {
			service.destroy();
			service = null;
		}
		// These statics outlive any one test in the JVM, so they are cleared here, as a new
		// process would find them.
		BillingService.marketService = null;
		BillingService.requestsById.clear();
		BillingService.pendingRequests.clear();
		// A new BillingManager is built through reflection instead of reusing the old one, so
		// billing state is read again from storage.
		Constructor<BillingManager> init = BillingManager.class.getDeclaredConstructor();
		init.setAccessible(true);
		BillingManager.instance = init.newInstance();
		// This only waits if the new instance began a restore. The loop stops when the restore
		// finishes or when the flag drops after a bad row. At most 500 × 10 ms, about 5 s, then it
		// goes on without failing.
		if (BillingManager.instance.historyRestored) {
			// the stored history is read on a thread of its own; a bad row ends it unrestored
			for (int i = 0; i < 500 && !BillingManager.isRestored() && BillingManager.instance.historyRestored; i++) {
				Thread.sleep(10);
			}
		}
		idle();
	}

	MySettings openSettings() {
		ActivityController<MySettings> settings = Robolectric.buildActivity(MySettings.class,
				new Intent(app, MySettings.class)).setup();
		// Sends the support check and restore requests that the screen starts on to the market
		// before the test counts them.
		runServices();
		return settings.get();
	}

	/** Runs the services the app started, and what they lead to, until nothing more happens. */
	void runServices() {
		idle();
		Intent next;
		// Every queued start is taken off the queue, but only starts for BillingService are run.
		// The loop ends once running a start queues nothing more.
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			if (next.getComponent() != null && BillingService.class.getName().equals(next.getComponent().getClassName())) {
				// One service instance serves every start, as the system would keep a running
				// service.
				if (service == null) {
					service = Robolectric.buildService(BillingService.class, next).create();
				}
				served.add(next);
				// Flags 0 and start id 1 on every start; the id is never raised.
				service.withIntent(next).startCommand(0, 1);
			}
			// Lets replies posted by this start, such as the market's broadcast, queue further
			// starts before the next poll.
			idle();
		}
	}

	/** Waits for the purchase saver's thread, then runs what it handed to the main thread. */
	static void awaitSaved() throws InterruptedException {
		// Counted down by a task on TaskExecutor. Waiting on it gives the saver's thread a bound
		// of 10 s, and the test fails instead of hanging.
		final CountDownLatch done = new CountDownLatch(1);
		TaskExecutor.post(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		if (!done.await(10, TimeUnit.SECONDS)) {
			fail("purchase saver did not finish");
		}
		// The saver hands its result to the main thread, which only runs when the looper is idled.
		idle();
	}

	/** Runs the main thread's due work and one frame; an endless animation only moves one frame on. */
	static void idle() {
		// Frames are paused, so the clock moves on exactly one frame delay. This stops an endless
		// animation from keeping the looper busy forever.
		shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
	}

	/** The user taps the row of a preference in the settings list. */
	static void tap(PreferenceActivity activity, Preference preference) {
		ListView list = activity.getListView();
		ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
		// The row is matched by identity, not by key.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				// ListView positions count header rows, but adapter positions do not.
				list.performItemClick(adapter.getView(i, null, list), i + list.getHeaderViewsCount(), adapter.getItemId(i));
				idle();
				return;
			}
		}
		fail("no row for " + preference.getKey());
	}

	/** The purchase database's rows as stored: order id, product id, state. */
	static List<String[]> storedRows(Context context) {
		List<String[]> rows = new ArrayList<String[]>();
		File file = context.getDatabasePath("purchase.db");
		// With no file, the result is an empty list. Opening read-only without a create flag would
		// fail instead of creating the database.
		if (!file.exists()) {
			return rows;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor c = db.rawQuery("SELECT _id, productId, state FROM history", null);
			while (c.moveToNext()) {
				rows.add(new String[] { c.getString(0), c.getString(1), c.getString(2) });
			}
			c.close();
		} finally {
			db.close();
		}
		return rows;
	}
}
