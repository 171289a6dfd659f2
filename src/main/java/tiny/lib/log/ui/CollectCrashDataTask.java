/*
 * Background step of the crash report screen. It shows a non-cancelable progress dialog, then off
 * the UI thread picks a timestamped directory for attachments, has the activity build the log text
 * and zipped attachments, and clears the raw crash logs. On completion it shows the activity's
 * crash dialog when collection returned true, finishes the activity otherwise, and then dismisses
 * the progress dialog.
 */
package tiny.lib.log.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

import unnamed.Logger;

final class CollectCrashDataTask extends AsyncTask {

    final CrashReportActivity activity;
    private ProgressDialog progressDialog;

    CollectCrashDataTask(CrashReportActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return collectCrashData();
    }

    @Override
    protected final void onPostExecute(Object o) {
        Boolean result = (Boolean) o;
        // collectCrashData returns false only when the task was cancelled during its first pause.
        if (result != null && result) {
            try {
                activity.showCrashDialog(activity);
                activity.dialog.show();
            } catch (Exception ignored) {
            }
        } else {
            try {
                activity.finish();
            } catch (Exception ignored) {
            }
        }
        try {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.localize("lib_log_crashdialog_collecting_message"));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private Boolean collectCrashData() {

        // Freeze process for collect crash entries
        try {
            // Short pause before reading logs; the task returns false if it was cancelled
            // meanwhile.
            Thread.sleep(500);
        } catch (Exception ignored) {
        }
        if (isCancelled()) {
            return false;
        }
        File streamsBasePath = null;
        // With external storage mounted, attachments go under the app's external files area in
        // crash_logs/<millis>; otherwise they go under the internal data directory in
        // crash_log/<millis>, with the parent folders created first.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String streamsPath = "Android/data/{package_name}/files/crash_logs/" + System.currentTimeMillis();
            streamsPath = streamsPath.replace("{package_name}", activity.getPackageName());
            streamsBasePath = new File(Environment.getExternalStorageDirectory(), streamsPath);
        } else {
            File dataDir = new File(Environment.getDataDirectory(), "data/{package_name}/files".replace("{package_name}", activity.getPackageName()));
            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }
            File logsDir = new File(dataDir, "crash_log");
            if (!logsDir.exists()) {
                logsDir.mkdirs();
            }
            streamsBasePath = new File(logsDir, "" + System.currentTimeMillis());
        }

        Logger.debug("Streams basedir=%s", streamsBasePath.getAbsolutePath());
        if (!streamsBasePath.exists()) {
            if (!streamsBasePath.mkdirs()) {
                Logger.error("Can't create streams directory %s", new Object[]{streamsBasePath.getAbsolutePath()});
                // A null streamDir makes the activity skip building attachments, so log keeps the
                // value set in onCreate.
                streamsBasePath = null;
            }
        }
        activity.streamDir = streamsBasePath;
        if (activity.streamDir != null) {
            Logger.debug("Streams basedir=%s", activity.streamDir.getAbsolutePath());
            activity.log = activity.buildLogAttachments();
        }
        // Raw crash logs are removed even when the attachment directory could not be made.
        activity.deleteCrashLogs();
        try {
            Thread.sleep(500);
        } catch (Exception ignored) {
        }
        return true;
    }

    @Override
    protected final void onCancelled() {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception ignore) {
        }
    }

}
