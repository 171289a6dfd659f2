/*
 * Keeps an app-wide log that goes both to the platform log and to an in-memory ring of the newest
 * lines. It also turns crashes and reported errors into report files that CrashReportActivity
 * opens. Every log call ends in write(), which picks the tag, formats the message, adds any stack
 * trace and appends a timestamped line under the lines lock. createReport() writes the app and
 * device header, optional native-collector output, the buffered lines and a logcat dump. The
 * uncaught-exception handler installed by init() and the reportError()/sendReport() paths all
 * build their reports through createReport().
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import tiny.lib.log.ui.CrashReportActivity;
import tiny.lib.misc.App;
import tiny.lib.misc.utils.AppInfo;
import tiny.lib.misc.utils.ResourceUtils;

/**
 * App log: writes to the platform log and keeps the recent lines in memory for error reports.
 * init() installs an uncaught-exception handler that writes a report file and opens
 * CrashReportActivity with it. A first string without '%' followed by a String is a tag.
 */
public class Logger {

	/**
	 * Gates only debug() and d(). Info, warn and error lines are written whatever its value, and
	 * when it is false the debug arguments are never formatted.
	 */
	public static boolean debugEnabled = true;

	private static final String TAG = "App";
	/**
	 * The ring is trimmed from the oldest end after each add, so it never holds more than 500
	 * lines; the 501st add drops the first.
	 */
	private static final int MAX_LINES = 500;
	/**
	 * Serves as the notification id, the PendingIntent request code and the crash_notify_id extra,
	 * so each reportError() replaces the previous notification instead of adding another.
	 */
	private static final int REPORT_NOTIFY_ID = 0x1c4a5;
	private static final LinkedList<String> lines = new LinkedList<String>();
	/**
	 * SimpleDateFormat is not thread-safe; it is only used inside the synchronized (lines) block
	 * in write().
	 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
	private static Class<?> nativeCollector;
	private static boolean installed;

	public static synchronized void init() {
		// Without the installed flag, a second init() would wrap the existing CrashHandler in
		// another one, and every crash would be reported twice.
		if (!installed) {
			installed = true;
			// The handler in place before init() is kept so that main-thread crashes can still be
			// passed on to it.
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
		}
	}

	/**
	 * cls has a static File[] collect(File dir, BufferedWriter out); the files it returns go with
	 * the report.
	 */
	public static void setNativeCollector(Class<?> cls) {
		// The collector is only looked up by reflection while a report is being written, and it is
		// skipped while this field is null.
		nativeCollector = cls;
	}

	/* log calls */

	public static void debug(String fmt, Object... args) {
		if (debugEnabled) {
			write(Log.DEBUG, fmt, args, null);
		}
	}

	public static void d(String fmt, Object... args) {
		debug(fmt, args);
	}

	public static void info(String fmt, Object... args) {
		write(Log.INFO, fmt, args, null);
	}

	public static void log(String fmt, Object... args) {
		write(Log.INFO, fmt, args, null);
	}

	public static void logf(String fmt, Object... args) {
		write(Log.INFO, fmt, args, null);
	}

	public static void warn(String fmt, Object... args) {
		write(Log.WARN, fmt, args, null);
	}

	public static void w(String msg, Throwable t) {
		write(Log.WARN, msg, null, t);
	}

	public static void error(String fmt, Object... args) {
		write(Log.ERROR, fmt, args, null);
	}

	public static void error(String msg, Throwable t) {
		write(Log.ERROR, msg, null, t);
	}

	/**
	 * The message travels as args[0], so write() takes tag as the tag when it has no '%'. For
	 * example, error("Net", "down", t) logs "down" under tag "Net".
	 */
	public static void error(String tag, String msg, Throwable t) {
		write(Log.ERROR, tag, new Object[]{msg}, t);
	}

	public static void error(String fmt, Throwable t, Object... args) {
		write(Log.ERROR, fmt, args, t);
	}

	public static void errorFormat(String fmt, Throwable t, Object... args) {
		write(Log.ERROR, fmt, args, t);
	}

	/**
	 * Builds [fmt, args...] so that write() sees a String in args[0] and uses the class's simple
	 * name as the tag. For example, errorFor(aFoo, "bad %d", 3) logs "bad 3" under tag "Foo", and
	 * a null target falls back to "App".
	 */
	public static void errorFor(Object target, String fmt, Object... args) {
		String tag = target == null ? TAG : target.getClass().getSimpleName();
		Object[] tagged = new Object[(args == null ? 0 : args.length) + 1];
		tagged[0] = fmt;
		if (args != null) {
			System.arraycopy(args, 0, tagged, 1, args.length);
		}
		write(Log.ERROR, tag, tagged, null);
	}

	public static void exception(String msg, Throwable t) {
		write(Log.ERROR, msg, null, t);
	}

	public static void logException(String msg, Throwable t) {
		write(Log.ERROR, msg, null, t);
	}

	private static void write(int level, String fmt, Object[] args, Throwable t) {
		String tag = TAG;
		// This is the tag rule. log("Sync", "took %d ms", 5) gives tag "Sync" and message "took 5
		// ms". A first string containing '%' is never a tag, so log("%s", "x") logs "x" under
		// "App". A plain message followed by a String argument is also taken as tag plus message.
		if (fmt != null && fmt.indexOf('%') < 0 && args != null && args.length > 0 && args[0] instanceof String) {
			tag = fmt;
			fmt = (String) args[0];
			args = Arrays.copyOfRange(args, 1, args.length);
		}
		String msg = format(fmt, args);
		if (t != null) {
			msg = msg + '\n' + stackTrace(t);
		}
		Log.println(level, tag, msg);
		synchronized (lines) {
			// The level letter comes from index level-1, clamped to 0..6. DEBUG 3 gives index 2,
			// 'D'; ERROR 6 gives index 5, 'E'. A line looks like "03-14 10:00:00.123 D/Sync: took
			// 5 ms".
			lines.add(timeFormat.format(new Date()) + ' ' + "VVDIWEA".charAt(Math.min(Math.max(level - 1, 0), 6)) + '/' + tag + ": " + msg);
			while (lines.size() > MAX_LINES) {
				lines.removeFirst();
			}
		}
	}

	private static String format(String fmt, Object[] args) {
		if (fmt == null) {
			// A null format is logged as the text "null" instead of failing.
			return "null";
		}
		// With no arguments the text is returned untouched, so a literal '%' in a plain message
		// cannot make String.format throw.
		if (args == null || args.length == 0) {
			return fmt;
		}
		try {
			return String.format(Locale.US, fmt, args);
		} catch (Exception e) {
			return fmt + ' ' + Arrays.toString(args);
		}
	}

	private static String stackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/* reports */

	/**
	 * User feedback: a report of the recent log, shown with the description panel.
	 */
	public static void sendReport(Activity activity, String reason) {
		// createReport() returns null when the file can't be written, and then no screen is
		// opened.
		Intent intent = createReport(activity, reason, null, false);
		if (intent != null) {
			activity.startActivity(intent);
		}
	}

	/**
	 * A non-fatal error: the report is offered through a notification that opens it.
	 */
	public static void reportError(String reason, Throwable t) {
		// The error is logged first so that its line is already in the buffer the report copies.
		error(reason, t);
		Context context = App.getContext();
		Intent intent = createReport(context, reason, t, false);
		if (intent == null) {
			return;
		}
		intent.putExtra("no_desc", true);
		intent.putExtra("crash_notify_id", REPORT_NOTIFY_ID);
		String label = AppInfo.getAppLabel();
		// The request code is the same every time, and FLAG_UPDATE_CURRENT makes the pending
		// intent carry the newest report's extras.
		PendingIntent pi = PendingIntent.getActivity(context, REPORT_NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_error)
				.setTicker(String.format(ResourceUtils.getStringResource(context, "lib_log_notify_ticker_message", "%s crashed"), label))
				.setContentTitle(label)
				.setContentText(ResourceUtils.getStringResource(context, "lib_log_notify_content_message", "I have crashed, select to send report"))
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(REPORT_NOTIFY_ID, n);
	}

	/**
	 * Writes a report file into a folder of its own (the report screen deletes the folder's
	 * files) and returns the intent that opens it, or null when it can't be written.
	 */
	static Intent createReport(Context context, String reason, Throwable t, boolean fatal) {
		// Without a context there is no cache directory, so no report is written.
		if (context == null) {
			return null;
		}
		// Each report gets a folder named by the current time in milliseconds, so reports don't
		// overwrite one another and the files a collector returns sit next to their report.
		File dir = new File(context.getCacheDir(), "crash_reports/" + System.currentTimeMillis());
		File file = new File(dir, "report.txt");
		ArrayList<Uri> streams = new ArrayList<Uri>();
		BufferedWriter out = null;
		try {
			dir.mkdirs();
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			out.write("App: " + AppInfo.getAppLabel() + ' ' + AppInfo.getVersionName() + " (" + context.getPackageName() + ")\n");
			out.write("Device: " + Build.MANUFACTURER + ' ' + Build.MODEL + ", Android " + Build.VERSION.RELEASE
					+ " (API " + Build.VERSION.SDK_INT + ", " + Build.CPU_ABI + ")\n");
			out.write("Time: " + new Date() + '\n');
			out.write("Thread: " + Thread.currentThread().getName() + '\n');
			out.write("Reason: " + reason + '\n');
			if (t != null) {
				out.write(stackTrace(t));
			}
			// The collector gets the report folder and the open writer. It may write text into the
			// report, and any files it returns are attached as crash_streams.
			if (nativeCollector != null) {
				try {
					Method collect = nativeCollector.getMethod("collect", File.class, BufferedWriter.class);
					File[] files = (File[]) collect.invoke(null, dir, out);
					if (files != null) {
						for (File f : files) {
							streams.add(Uri.fromFile(f));
						}
					}
				} catch (Throwable e) {
					out.write("Native log unavailable: " + e.getCause() + '\n');
				}
			}
			out.write("======Internal log:\n");
			// Holding the lock keeps write() from changing the list while it is being iterated.
			synchronized (lines) {
				for (String line : lines) {
					out.write(line);
					out.write('\n');
				}
			}
			out.write("======Logcat log:\n");
			writeLogcat(out);
			// Closing flushes the writer before the intent points at the file.
			out.close();
		} catch (Exception e) {
			// On any write failure the report is dropped and null returned; a partly written file
			// stays in its folder.
			Log.e(TAG, "Can't write report " + file, e);
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ignored) {
			}
			return null;
		}
		Intent intent = new Intent(context, CrashReportActivity.class);
		intent.putExtra("crash_fatal", fatal);
		intent.putExtra("crash_file", file.getAbsolutePath());
		intent.putParcelableArrayListExtra("crash_streams", streams);
		return intent;
	}

	private static void writeLogcat(BufferedWriter out) {
		try {
			// -d dumps the log and exits, -t 1000 limits the dump to the last 1000 lines, and -v
			// time adds timestamps. The read loop ends when the process closes its output.
			Process p = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time", "-t", "1000"});
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = r.readLine()) != null) {
				out.write(line);
				out.write('\n');
			}
			r.close();
		} catch (Exception e) {
			// no logcat on this system: the report carries the internal log only
		}
	}

	/**
	 * Reports the crash and opens the report screen. A crash of the main thread then goes to the
	 * previous handler (the platform's ends the process); other threads just end.
	 */
	private static final class CrashHandler implements Thread.UncaughtExceptionHandler {

		private final Thread.UncaughtExceptionHandler previous;

		CrashHandler(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// Everything is inside a try so that a failure while reporting still reaches the
			// forwarding step below.
			try {
				error("Uncaught exception in " + thread.getName(), ex);
				Context context = App.getContext();
				Intent intent = createReport(context, "Uncaught exception in " + thread.getName(), ex, true);
				if (intent != null) {
					// NEW_TASK is needed because the application context is not an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			} catch (Throwable ignored) {
			}
			// Nothing is forwarded when there was no previous handler, even for the main thread.
			if (previous != null && thread == Looper.getMainLooper().getThread()) {
				previous.uncaughtException(thread, ex);
			}
		}
	}

}
