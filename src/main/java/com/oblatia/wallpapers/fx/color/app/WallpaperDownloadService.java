/*
 * Turns download progress reports into a single notification, id 1, shown first through
 * startForeground and then updated through NotificationManager. Service fields keep the
 * notification objects, the last state and its time between reports, and they throttle repeated
 * states. The NotificationHandler receiver handles taps: it retries a failed download or opens the
 * image selector for a finished one. cancelNotification removes the notification from anywhere.
 */
package com.oblatia.wallpapers.fx.color.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;

import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.ui.ImageSelectorActivity;

import java.io.File;

import unnamed.ActivityIntents;
import unnamed.BaseDownloadService;
import unnamed.Downloader;
import unnamed.Logger;
import unnamed.UiHandler;

/**
 * Tracks whether the notification is currently attached through startForeground.
 */
public class WallpaperDownloadService extends BaseDownloadService {
    private boolean foreground;

    private long lastUpdateTime;
    private Downloader.State lastState;
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    private PendingIntent pendingIntent;

    /**
     * Uses the same id 1 as every notify and startForeground call in this service.
     */
    public static void cancelNotification() {
        ((NotificationManager) UiHandler.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
    }

    /**
     * The downloaded image was opened: its notification is no longer needed.
     */
    public static void onDownloadOpened() {
        cancelNotification();
    }

    @Override
    protected final void onTaskUpdate(Downloader.Status task) {
        Downloader.State state = task.state;

        // The media scan lets other apps find a finished file. A scan failure is only logged and
        // does not stop the notification update.
        if (state == Downloader.State.Done) {
            try {
                MediaScannerConnection.scanFile(UiHandler.getContext(), new String[]{task.file.getAbsolutePath()}, null, null);
            } catch (Exception e) {
                Logger.w("media scan failed", e);
            }
        }

        // An abort removes the notification and resets the cached objects, so a later download
        // builds them again. In foreground, stopForeground(true) removes it; otherwise it is
        // cancelled by id.
        if (state == Downloader.State.Aborted) {
            if (foreground) {
                stopForeground(true);
                foreground = false;
                notificationManager = null;
                notificationBuilder = null;
            }
            if (notificationManager != null) {
                notificationManager.cancel(1);
                notificationManager = null;
                notificationBuilder = null;
            }
            pendingIntent = null;
            return;
        }

        // Throttle updates of an unchanged state to one per 1.5 seconds
        if (lastState == state && SystemClock.elapsedRealtime() - lastUpdateTime <= 1500) {
            // For example, two Running reports 800 ms apart give only one update. A state change
            // always passes this check.
            return;
        }

        if (notificationManager == null) {
            notificationManager = (NotificationManager) UiHandler.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new Notification.Builder(UiHandler.getContext());
            notificationBuilder.setSmallIcon(App.getInstance().getNotificationIcon());
        }

        // These read task.state again, so they agree with the local state variable.
        boolean isDone = task.state == Downloader.State.Done;
        boolean isError = task.state == Downloader.State.Failed;
        boolean isLoading = task.state == Downloader.State.Running;

        int defaultIcon = android.R.drawable.stat_sys_download;
        if (isDone) {
            defaultIcon = android.R.drawable.stat_sys_download_done;
        } else if (isError) {
            defaultIcon = android.R.drawable.stat_sys_warning;
        }

        notificationBuilder.setSmallIcon(defaultIcon);

        // With a known size, a Running download shows its bar. Otherwise there is no bar, and text
        // is set only for Done or Failed. Any other state keeps the previous text.
        if (task.hasSize() && isLoading) {
            // The casts assume sizes fit in an int. The last argument is false here, since
            // isLoading is true, so the bar is determinate.
            notificationBuilder.setProgress((int) task.total, (int) task.received, !isLoading);
            notificationBuilder.setContentText(getString(R.string.downloading));
        } else {
            notificationBuilder.setProgress(0, 0, false);
            if (isDone) {
                notificationBuilder.setContentText(notificationText(R.string.download_done, R.string.tap_to_select));
            } else if (isError) {
                notificationBuilder.setContentText(notificationText(R.string.download_fail, R.string.tap_to_retry));
            }
        }

        // A new PendingIntent is built only on the first update or a change of state, so the tap
        // action can switch between retry and select.
        if (pendingIntent == null || lastState != state) {
            Intent intent = new Intent(this, NotificationHandler.class);
            intent.setAction(isError ? NotificationHandler.ACTION_NOTIFY_RETRY : NotificationHandler.ACTION_NOTIFY_SELECT);
            intent.putExtra(NotificationHandler.EXTRA_SRC, task.url);
            intent.putExtra(NotificationHandler.EXTRA_DST, task.file.toString());
            // The unique data Uri keeps this intent from matching an earlier one, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an older PendingIntent.
            intent.setData(Uri.parse("fxcolor://notify/" + SystemClock.elapsedRealtime()));
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notificationBuilder.setContentIntent(pendingIntent);

        if (foreground) {
            notificationManager.notify(1, notificationBuilder.build());
        } else {
            // The first shown update makes the service foreground, and later ones only re-post
            // through the manager.
            startForeground(1, notificationBuilder.build());
            foreground = true;
        }
        lastState = state;
        lastUpdateTime = SystemClock.elapsedRealtime();
    }

    /**
     * Fills the format string with the warning text, then the action text.
     */
    private CharSequence notificationText(int warningText, int actionText) {
        return getString(R.string.notify_content_text_format, getString(warningText), getString(actionText));
    }

    @Override
    public void onDestroy() {
        if (foreground) {
            // stopForeground(false) keeps the notification. Re-posting it through the manager
            // keeps the last state visible after the service ends.
            stopForeground(false);
            foreground = false;
            if (notificationManager != null && notificationBuilder != null) {
                notificationManager.notify(1, notificationBuilder.build());
            }
        }
        super.onDestroy();
    }

    /**
     * Receives notification taps. The action chooses between restarting the download from src and
     * opening the selector for dst.
     */
    public static class NotificationHandler extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String src = intent.getStringExtra(EXTRA_SRC);
            File dst = new File(intent.getStringExtra(EXTRA_DST));

            if (ACTION_NOTIFY_RETRY.equals(action)) {
                BaseDownloadService.startDownload(src, dst);
            } else if (ACTION_NOTIFY_SELECT.equals(action)) {
                Intent selectIntent = ActivityIntents.create(ImageSelectorActivity.class);
                selectIntent.setAction("select_bg");
                selectIntent.putExtra("dst", dst.toString());
                selectIntent.putExtra("filename", UiHandler.getString(R.string.cfg_texBg_local_name));
                selectIntent.putExtra("key", UiHandler.getString(R.string.cfg_texBg));
                // A timestamped Uri makes each selector intent distinct from earlier ones.
                selectIntent.setData(Uri.parse(context.getPackageName() + "://rnd/" + SystemClock.elapsedRealtime()));
                // The activity is started from a receiver context, which has no task, so a new
                // task is required.
                selectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UiHandler.startActivity(selectIntent);

                Downloader.Status task = getTask(dst);
                // The notification is removed when no task is found for dst or that task is Done;
                // otherwise it stays.
                if (task == null || task.state == Downloader.State.Done) {
                    cancelNotification();
                }
            }

        }

        static final String ACTION_NOTIFY_RETRY = "notify_retry";
        static final String ACTION_NOTIFY_SELECT = "notify_select";

        static final String EXTRA_SRC = "src";
        static final String EXTRA_DST = "dst";
    }

}
