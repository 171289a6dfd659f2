/*
 * Shows a crash or debug-log report and lets the user close it, view the raw text, or mail it with
 * attachments. onCreate reads the crash flags, crash file and stream URIs from the launching
 * intent, or restores them once a dialog had existed. onResume then starts CollectCrashDataTask
 * once, which fills streamDir, log and streams and calls showCrashDialog. The dialog's three
 * buttons are handled in onClick. Texts come from app resources, with English defaults from
 * resourceDefaults, and the activity shares its package-private fields with the task.
 */
package tiny.lib.log.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tiny.lib.misc.utils.ResourceUtils;

import unnamed.IteratorReader;
import unnamed.Logger;

public class CrashReportActivity extends Activity implements DialogInterface.OnClickListener {

    /**
     * Fallback texts keyed by resource name, used by localize when the app defines no such string.
     */
    private final static HashMap resourceDefaults = new HashMap();

    static {
        resourceDefaults.put("lib_log_crashdialog_title_appcrash", "%s crashed");
        resourceDefaults.put("lib_log_crashdialog_title_appcrash_non_fatal", "%s debug log");
        resourceDefaults.put("lib_log_crashdialog_message_appcrash", "Sorry, but %s was crashed.");
        resourceDefaults.put("lib_log_crashdialog_message_appcrash_non_fatal", "%s want to send the debug log.");
        resourceDefaults.put("lib_log_crashdialog_button_close", "Close");
        resourceDefaults.put("lib_log_crashdialog_button_view_report", "View report");
        resourceDefaults.put("lib_log_crashdialog_button_send_report", "Send report");
        resourceDefaults.put("lib_log_crashdialog_collecting_message", "Gathering data, please wait");
        resourceDefaults.put("lib_log_appcrash_text_wtf", "WTF!");
        resourceDefaults.put("lib_log_appcrash_default_email", "logs@reports.example");
        resourceDefaults.put("lib_log_appcrash_email_chooser_title", "Which email program to use");
        resourceDefaults.put("lib_log_appcrash_mail_subj_text", "Error report for %s");
        resourceDefaults.put("lib_log_notify_ticker_message", "%s crashed");
        resourceDefaults.put("lib_log_notify_content_message", "I have crashed, select to send report");
        resourceDefaults.put("lib_log_crashdialog_description_hint", "Describe the problem please");
        resourceDefaults.put("lib_log_crashdialog_description_missing", "Description of the problem required!");
    }

    /**
     * Created by showCrashDialog and null until collection finishes, which onSaveInstanceState
     * records as the collected flag.
     */
    CrashDialog dialog;
    /**
     * Report text: set to empty when a crash file is given, then replaced by buildLogAttachments,
     * which may return null; a null value makes onCreate finish the activity.
     */
    String log;
    /**
     * Directory for the zipped attachments, or null if it could not be created.
     */
    File streamDir;
    private boolean fatal;
    private boolean noDesc;
    private boolean dialogShown;
    private String crashFile;
    /**
     * Attachment URIs: first the extra streams from the intent, then the zipped copies made by
     * buildLogAttachments.
     */
    private ArrayList streams;
    private CollectCrashDataTask loader;

    /**
     * Uses the listed default, or the id itself when none is listed, as the fallback for
     * ResourceUtils, and returns the id if the lookup still yields null.
     */
    final String localize(String resId) {
        String defVal = (String) resourceDefaults.get(resId);
        if (defVal == null)
            defVal = resId;
        String value = ResourceUtils.getOrCacheString(this, resId, defVal);

        if (value != null)
            return value;
        return resId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogShown = false;
        // A report still being collected when the state was saved is collected again.
        if (savedInstanceState != null && savedInstanceState.getBoolean("collected")) {
            // Restored fields take the same defaults as the intent path: fatal unless stated, and
            // a description allowed.
            fatal = savedInstanceState.getBoolean("crash_fatal", true);
            noDesc = savedInstanceState.getBoolean("no_desc", false);
            log = savedInstanceState.getString("log");
            streams = savedInstanceState.getParcelableArrayList("streams");
            String savedDescription = savedInstanceState.getString("descr");

            showCrashDialog(this);
            if (savedDescription != null && !TextUtils.isEmpty(savedDescription)) {
                dialog.descriptionEdit.setText(savedDescription);
            }
            // Keeps onResume from starting a second collection for the restored dialog.
            dialogShown = true;
            dialog.show();
        } else {

            Intent intent = getIntent();
            fatal = intent.getBooleanExtra("crash_fatal", true);
            crashFile = intent.getStringExtra("crash_file");
            noDesc = intent.getBooleanExtra("no_desc", false);
            streams = intent.getParcelableArrayListExtra("crash_streams");

            Logger.error("crash file=%s", new Object[]{crashFile});

            // A non-negative crash_notify_id names the notification that launched this screen, and
            // that notification is cancelled.
            int notifyId = intent.getIntExtra("crash_notify_id", -1);
            if (notifyId >= 0) {
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.cancel(notifyId);
            }
            // An empty log marks that there is something to collect; without a crash file log
            // stays null and the check below finishes the activity.
            if (crashFile != null) {
                log = "";
            }
        }
        // Also covers a restored state whose saved log was null.
        if (log == null) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Collection runs at most once per instance, and never after the dialog was restored from
        // saved state.
        if (!dialogShown && loader == null) {
            loader = new CollectCrashDataTask(this);
            loader.execute();
        }
    }

    @Override
    protected void onDestroy() {
        // A collection still running is left to the instance that replaces this one.
        if (loader != null) {
            // cancel(false) does not interrupt doInBackground; the task then calls onCancelled
            // instead of onPostExecute, which only dismisses the progress dialog.
            loader.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("crash_fatal", fatal);
        outState.putBoolean("no_desc", noDesc);
        outState.putString("log", log);
        outState.putParcelableArrayList("streams", streams);
        outState.putString("descr", getDescription());
        // collected is true once the dialog exists, meaning collection has finished; onCreate
        // restores from the bundle only in that case.
        outState.putBoolean("collected", dialog != null);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

        // Close discards the zipped attachments, and the directory is removed only when listing it
        // succeeded.
        if (which == Dialog.BUTTON_NEGATIVE) {
            if (streamDir != null) {
                File[] files = streamDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                    streamDir.delete();
                }
            }
            finish();
        } else if (which == Dialog.BUTTON_POSITIVE) {

            Intent sendIntent = null;

            boolean finish = false;

            if (log != null) {

                boolean withDescription = isDetailsVisible();

                // When the description panel is visible, the description must have at least five
                // characters after trimming; for example "  ok  " trims to 2 and brings up the
                // missing-description alert instead of sending.
                if (!withDescription || getDescription().trim().length() >= 5) {

                    String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();

                    sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    sendIntent.setType("message/rfc822");

                    // The body is the log, prefixed with "DESCR: " and the description when one
                    // was requested.
                    String text = log;
                    if (withDescription) {
                        text = "DESCR: " + getDescription() + "\n\n" + log;
                    }
                    sendIntent
                            .putExtra(Intent.EXTRA_TEXT, text);

                    // With attachments the type becomes multipart/mixed and the zipped files go in
                    // EXTRA_STREAM; otherwise the message/rfc822 type set above stays.
                    if (streams != null && streams.size() > 0) {
                        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
                        sendIntent.setType("multipart/mixed");
                        if (Logger.debugEnabled) {
                            for (Object attach : streams) {
                                Logger.debug("crash attached stream %s", ((Uri) attach).toString());
                            }
                        }
                    }

                    // The recipient comes from the app resource log_appcrash_report_email, with
                    // the localized default as fallback.
                    sendIntent.putExtra(
                            Intent.EXTRA_EMAIL,
                            new String[]{
                                    ResourceUtils.getStringResource(this, "log_appcrash_report_email", localize("lib_log_appcrash_default_email"))
                            }
                    );
                    // The localized subject template filled with the app name is passed to
                    // ResourceUtils as the fallback for the log_appcrash_report_email_subject
                    // resource, together with the app name.
                    String currentLocalized = String.format(localize("lib_log_appcrash_mail_subj_text"), appName);
                    sendIntent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            ResourceUtils.getFormattedString(this, "log_appcrash_report_email_subject",
                                    currentLocalized, appName)
                    );

                    sendIntent = Intent.createChooser(sendIntent, localize("lib_log_appcrash_email_chooser_title"));
                    if (sendIntent != null) {
                        // NEW_TASK starts the chooser in its own task while this activity finishes
                        // right after.
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(sendIntent);
                        finish = true;
                    }
                } else {
                    Logger.debug("DESCR: '%s'", getDescription());
                    AlertDialog.Builder b = new AlertDialog.Builder(CrashReportActivity.this);
                    b.setPositiveButton(localize("lib_log_crashdialog_button_close"), null);
                    b.setMessage(localize("lib_log_crashdialog_description_missing"));
                    b.show();
                }
            }
            // The activity stays open when the log is missing or the description was too short.
            if (finish) {
                finish();
            }
        } else if (which == Dialog.BUTTON_NEUTRAL) {
            // View report turns the message into a small, horizontally scrolling view of the log
            // and hides the optional part of the layout; a null log shows the fallback text
            // instead.
            if (dialog != null && dialog.messageView != null) {
                if (dialog.hideOnReportView != null) {
                    dialog.hideOnReportView.setVisibility(View.GONE);
                }
                dialog.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.f);
                dialog.messageView.setHorizontallyScrolling(true);
                dialog.messageView.setText(log != null ? log : localize("lib_log_appcrash_text_wtf"));
            }
        }

    }

    /**
     * Dismisses a showing dialog before finishing; any failure while doing so is ignored.
     */
    @Override
    public void finish() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        super.finish();
    }

    /**
     * A visible description panel means a description is required for sending.
     */
    private boolean isDetailsVisible() {
        return dialog != null && dialog.descriptionPanel.getVisibility() == View.VISIBLE;
    }

    private String getDescription() {
        String description = "";
        if (dialog != null && dialog.descriptionEdit != null) {
            Editable text = dialog.descriptionEdit.getText();
            description = text == null ? "" : text.toString();
        }
        return description;
    }

    /**
     * Back does nothing, so the report is left only through the dialog buttons.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Deletes every entry in the crash file's parent directory, the crash file included;
     * File.delete does not recurse, so non-empty subdirectories remain.
     */
    final void deleteCrashLogs() {
        File path = new File(crashFile);
        String parent = path.getParent();
        if (parent != null) {
            File parentPath = new File(parent);
            if (parentPath.isDirectory()) {
                for (File child : parentPath.listFiles()) {
                    child.delete();
                }
            }
        }
    }

    /**
     * Reads a file as text in the platform charset and zips it into attach; returns the number of
     * chars copied, or -1 on failure.
     */
    private static long compressStreamFile(File stream, File attach) {
        long size = -1;
        Logger.debug("Copy stream %s => %s", stream.getAbsolutePath(), attach.getAbsolutePath());
        InputStream in = null;
        try {
            in = new FileInputStream(stream);
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            size = writeZipFile(r, attach);
        } catch (Exception ee) {
            Logger.exception("Error reading from stream", ee);
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        return size;
    }

    /**
     * Writes the reader's remaining text into a single zip entry named after attach without its
     * .zip suffix, so logcat.txt.zip holds logcat.txt. Returns the count from copyLines, or -1 if
     * the file could not be opened.
     */
    private static long writeZipFile(BufferedReader reader, File attach) {
        OutputStream out = null;
        Logger.debug("Copy stream XX => %s", attach.getAbsolutePath());
        long size = -1;
        ZipOutputStream zipWrapper = null;
        try {
            out = new FileOutputStream(attach);
            zipWrapper = new ZipOutputStream(out);
            ZipEntry zipEntry = new ZipEntry(Pattern.compile("\\.zip$").matcher(attach.getName()).replaceAll(""));
            zipWrapper.putNextEntry(zipEntry);
            // The writer is only flushed in copyLines, not closed, because closing it would close
            // the zip stream before closeEntry runs.
            BufferedWriter w = new BufferedWriter(new OutputStreamWriter(zipWrapper));
            size = copyLines(reader, w);
            zipWrapper.closeEntry();
        } catch (Exception ee) {
            Logger.exception("Error writing to stream", ee);
        }
        if (zipWrapper != null) {
            try {
                zipWrapper.close();
            } catch (IOException ignored) {
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
        return size;
    }

    /**
     * Copies in 1024-char chunks and then flushes; returns the char count, which is 0 for empty
     * input, or -1 on any error even after a partial write.
     */
    private static long copyLines(BufferedReader reader, BufferedWriter writer) {
        long copied = 0;
        try {
            char[] buffer = new char[1024];
            int read;
            while ((read = reader.read(buffer)) > 0 ) {
                writer.write(buffer, 0, read);
                copied += read;
            }
            writer.flush();
        } catch (Exception ex) {
            copied = -1;
        }
        return copied;
    }


    /**
     * Splits crashFile into report text and attachment zips in streamDir. Lines up to and
     * including "======Internal log:" go into the text unchanged, the lines after it up to
     * "======Logcat log:" form the internal log, and whatever follows that marker is the logcat
     * part. Returns null without a crash file or when reading fails.
     */
    final String buildLogAttachments() {
        if (crashFile != null) {
            ArrayList<Uri> attaches;
            StringBuilder text = new StringBuilder();
            InputStream logcatFile = null;
            InputStreamReader r = null;
            BufferedReader reader = null;
            try {
                logcatFile = new FileInputStream(crashFile);
                r = new InputStreamReader(logcatFile);
                reader = new BufferedReader(r);
                String line;
                // internal doubles as a state flag: while it is empty the loop is still in the
                // header, and an empty first element is added when the internal marker is seen.
                ArrayList<String> internal = new ArrayList<>();
                while ((line = reader.readLine()) != null && !line.equals("======Logcat log:")) {
                    if (internal.isEmpty()) {
                        text.append(line).append("\n");
                        if (line.equals("======Internal log:")) {
                            internal.add("");
                        }
                    } else {
                        internal.add(line + "\n");
                    }
                }

                attaches = new ArrayList<>();
                if (!internal.isEmpty()) {
                    // Appends the empty marker element as a blank line, then the internal log
                    // shortened to its first and last ten entries.
                    text.append(internal.get(0)).append("\n");
                    int size = internal.size();
                    // More than 20 entries keep the ranges [0,10) and [size-10,size) with "..."
                    // between them; for example 25 entries print 0–9, "...", then 15–24. Up to 20
                    // entries are printed in full.
                    int[] headAndTail = size > 20 ? new int[]{0, 10, size - 10, size}
                            : new int[]{0, size};
                    for (int h = 0; h < headAndTail.length; h += 2) {
                        int start = headAndTail[h];
                        int end = headAndTail[h + 1];
                        if (h > 0) {
                            text.append("...\n");
                        }
                        for (int i = start; i < end; ++i) {
                            text.append(internal.get(i));
                        }
                    }
                    File logsZip = new File(streamDir, "logint.txt.zip");
                    IteratorReader iReader = new IteratorReader(internal.iterator());
                    BufferedReader iBuffReader = new BufferedReader(iReader);
                    // The full internal log, not the shortened one, goes into logint.txt.zip.
                    long copied = writeZipFile(iBuffReader, logsZip);
                    // Only a copy of more than four chars is attached, so empty or failed copies
                    // (0 or -1) are left out.
                    if (copied > 4) {
                        attaches.add(Uri.fromFile(logsZip));
                    }
                }

                File logcat = new File(streamDir, "logcat.txt.zip");
                // The same reader continues after the logcat marker line, so this zips only the
                // logcat section.
                long copied = writeZipFile(reader, logcat);
                if (copied > 4) {
                    attaches.add(Uri.fromFile(logcat));
                }
                if (streams != null) {
                    for (Object stream1 : streams) {
                        Uri stream = (Uri) stream1;
                        // Each extra stream URI is read as a local file path and zipped under its
                        // last path segment plus .zip.
                        File streamPath = new File(stream.getSchemeSpecificPart());
                        File attach = new File(streamDir, stream.getLastPathSegment() + ".zip");
                        copied = compressStreamFile(streamPath, attach);
                        if (copied > 4) {
                            attaches.add(Uri.fromFile(attach));
                        }
                    }
                }
                // From here on streams lists the zipped copies, which onClick attaches to the
                // mail.
                streams = attaches;
                if (!attaches.isEmpty()) {
                    // The report text ends with the names of the attached files.
                    text.append("\nAttaches:\n");
                    for (Uri attach : attaches) {
                        File attachFile = new File(attach.getPath());
                        String attachName = attachFile.getName();
                        text.append(" - ").append(attachName).append("\n");
                    }
                }
                return text.toString();

            } catch (Exception ex) {
                Logger.error("Can't read the crash file", ex);
                return null;

            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (reader != null) {
                        if (r != null) {
                            r.close();
                        }
                    }
                    if (reader != null) {
                        if (logcatFile != null) {
                            logcatFile.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Builds the report dialog without showing it. The title and message use the fatal or
     * debug-log texts filled with the app name, and the Close, View report and Send report buttons
     * are handled in onClick. The dialog cannot be cancelled, and the description panel appears
     * only for non-fatal reports that allow a description.
     */
    void showCrashDialog(Activity activity) {
        String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        String format = fatal ? "lib_log_crashdialog_title_appcrash"
                : "lib_log_crashdialog_title_appcrash_non_fatal";
        String msg = String.format(localize(format), appName);
        dialog = new CrashDialog(this, activity);
        dialog.setTitle(msg);
        dialog.setButtonListener(this);
        dialog.addButton(Dialog.BUTTON_NEGATIVE, localize("lib_log_crashdialog_button_close"));
        dialog.addButton(Dialog.BUTTON_NEUTRAL, localize("lib_log_crashdialog_button_view_report"));
        dialog.addButton(Dialog.BUTTON_POSITIVE, localize("lib_log_crashdialog_button_send_report"));
        dialog.setCancelable(false);

        String messageId = fatal ? "lib_log_crashdialog_message_appcrash"
                : "lib_log_crashdialog_message_appcrash_non_fatal";
        dialog.messageView.setText(String.format(localize(messageId), appName));

        if (!fatal && !noDesc) {
            dialog.descriptionPanel.setVisibility(View.VISIBLE);
        }
    }
}
