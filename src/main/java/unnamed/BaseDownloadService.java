package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.SystemClock;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Service that downloads files in the background, one after the other. startDownload queues a
 * download and starts the service (the concrete subclass declared in the manifest); every change
 * of a download is posted as the EventBus event "download.changed" with its
 * {@link Downloader.Status}, and handed to onTaskUpdate on the main thread. The service stops
 * itself when nothing is left to do.
 */
public abstract class BaseDownloadService extends Service {

	public static final String EVENT_CHANGED = "download.changed";
	static final String EXTRA_SRC = "src";
	static final String EXTRA_DST = "dst";

	/**
	 * Holds the last status of each destination file, shared by every service instance.
	 */
	private static final ConcurrentHashMap<File, Downloader.Status> tasks = new ConcurrentHashMap<File, Downloader.Status>();
	private static volatile Downloader.Status current;
	private static Class<?> serviceClass;

	/** Marks the downloads this service instance has taken on. */
	private final Object token = new Object();
	private ExecutorService executor;
	private int lastStartId;
	private int pending;

	/**
	 * Called on the main thread for Running (progress), Done, Failed and Aborted.
	 */
	protected abstract void onTaskUpdate(Downloader.Status task);

	/**
	 * Queues src to be saved as dst, unless that download is already under way.
	 */
	public static void startDownload(String src, File dst) {
		Downloader.Status task = tasks.get(dst);
		// A download of dst that is still under way is not started again; otherwise it gets a
		// fresh status.
		if (task == null || !task.isInProgress()) {
			task = new Downloader.Status(src, dst, null);
			tasks.put(dst, task);
			EventBus.post(EVENT_CHANGED, task);
		}
		Context context = App.getContext();
		Class<?> cls = findServiceClass(context);
		// With no concrete service in the manifest, the download is marked Failed and posted.
		if (cls == null) {
			Logger.error("No download service declared in the manifest");
			task.state = Downloader.State.Failed;
			EventBus.post(EVENT_CHANGED, task);
			return;
		}
		Intent intent = new Intent(context, cls);
		intent.putExtra(EXTRA_SRC, src);
		intent.putExtra(EXTRA_DST, dst.getPath());
		context.startService(intent);
	}

	/**
	 * The last download of dst, or null.
	 */
	public static Downloader.Status getTask(File dst) {
		return dst == null ? null : tasks.get(dst);
	}

	/**
	 * Stops the running download; it ends as Aborted.
	 */
	public static void cancelDownload() {
		Downloader.Status task = current;
		if (task != null) {
			task.abort();
		}
	}

	/**
	 * The first concrete subclass listed in the manifest. A failure is logged and gives null, and
	 * the lookup is tried again on the next call.
	 */
	private static synchronized Class<?> findServiceClass(Context context) {
		if (serviceClass == null) {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
						PackageManager.GET_SERVICES);
				if (info.services != null) {
					for (ServiceInfo si : info.services) {
						Class<?> c = Class.forName(si.name);
						if (BaseDownloadService.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) {
							serviceClass = c;
							break;
						}
					}
				}
			} catch (Exception e) {
				Logger.error("Can't find the download service", e);
			}
		}
		return serviceClass;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (BaseDownloadService.class) {
			// Synchronized because findServiceClass writes this field too; the running class wins.
			serviceClass = getClass();
		}
		// A single thread, so downloads run one after the other.
		executor = Executors.newSingleThreadExecutor();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// stopSelf(lastStartId) does nothing if a newer start has come in since.
		lastStartId = startId;
		String src = intent != null ? intent.getStringExtra(EXTRA_SRC) : null;
		String dstPath = intent != null ? intent.getStringExtra(EXTRA_DST) : null;
		// A restart without a destination queues nothing and may stop the service.
		if (dstPath == null) {
			stopIfIdle();
			return START_NOT_STICKY;
		}
		File dst = new File(dstPath);
		Downloader.Status task = tasks.get(dst);
		if (task == null || !task.isInProgress()) {
			task = new Downloader.Status(src, dst, null);
			tasks.put(dst, task);
		}
		// The tag keeps this instance from queuing the same status twice. A new instance has a new
		// token, so it queues the status again.
		if (task.tag != token) {
			// queued once per service instance
			task.tag = token;
			pending++;
			final Downloader.Status t = task;
			executor.execute(new Runnable() {
				@Override
				public void run() {
					runTask(t);
				}
			});
		}
		return START_NOT_STICKY;
	}

	private void runTask(final Downloader.Status task) {
		// Aborted before it started: no transfer, only the Aborted update.
		if (task.abortRequested) {
			task.state = Downloader.State.Aborted;
		} else {
			current = task;
			task.state = Downloader.State.Running;
			changed(task);
			Downloader.transfer(task, new Downloader.ProgressListener() {
				private long lastReport;

				@Override
				public void onProgress(Downloader.Status status) {
					long now = SystemClock.elapsedRealtime();
					// At most one report per 200 ms, plus the final one when received reaches
					// total.
					if (now - lastReport >= 200 || status.received == status.total) {
						lastReport = now;
						changed(status);
					}
				}
			});
			current = null;
		}
		changed(task);
		App.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread, as onStartCommand does, so pending needs no lock.
				pending--;
				stopIfIdle();
			}
		});
	}

	private void changed(final Downloader.Status task) {
		EventBus.post(EVENT_CHANGED, task);
		App.post(new Runnable() {
			@Override
			public void run() {
				onTaskUpdate(task);
			}
		});
	}

	private void stopIfIdle() {
		if (pending <= 0) {
			stopSelf(lastStartId);
		}
	}

	@Override
	public void onDestroy() {
		if (executor != null) {
			Downloader.Status task = current;
			if (task != null) {
				// Aborts the running transfer before shutdownNow interrupts the worker.
				task.abort();
			}
			executor.shutdownNow();
		}
		super.onDestroy();
	}
}
