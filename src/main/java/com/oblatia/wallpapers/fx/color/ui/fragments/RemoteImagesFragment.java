/*
 * Shows a grid of remote wallpaper thumbnails listed in a cached index file, keeps the index and
 * thumbnails downloaded, spins the refresh menu item while those downloads run, and opens or
 * downloads the full image when a cell is clicked. The adapter built in onViewCreated parses a
 * cached index on a background worker, or downloads a fresh one when it is missing or older than
 * 12 hours. Its downloader callbacks trigger index parsing, thumbnail re-decoding and the end of
 * the refresh animation. getView schedules a ThumbLoadTask per holder on the imageLoader worker,
 * which checks the file and its hash, decodes it and posts the bitmap back. openImage saves
 * requests made while the fragment is not added and replays them in onResume, and pendingLock with
 * downloadWaiter lets a new request wake a progress task that is still waiting on an earlier
 * download.
 */
package com.oblatia.wallpapers.fx.color.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.oblatia.wallpapers.fx.color.app.WallpaperDownloadService;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.ui.ImageSelectorActivity;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import tiny.lib.misc.utils.StringUtils;

import unnamed.Animations;
import unnamed.App;
import unnamed.AppLog;
import unnamed.BackgroundProgress;
import unnamed.BaseActivity;
import unnamed.Downloader;
import unnamed.Downloads;
import unnamed.EventBus;
import unnamed.RefreshMenuHelper;
import unnamed.RemoteFiles;
import unnamed.RemoteIndex;
import unnamed.ScrollSpeedTracker;
import unnamed.SectionedListAdapter;
import unnamed.Toasts;
import unnamed.UiThread;
import unnamed.ViewHolderBase;
import unnamed.Worker;
import unnamed.WorkerTask;
import unnamed.Workers;

/**
 * imagery remote images fragment
 */
public class RemoteImagesFragment extends HbListFragment implements SectionedListAdapter.OnItemClickListener, ScrollSpeedTracker.Listener {
    /**
     * Menu item that carries the rotation animation; null until onCreateOptionsMenu runs, and
     * RefreshMenuHelper receives it as is.
     */
    private MenuItem refreshItem;

    /**
     * Time from elapsedRealtime when the animation last started; finishRefresh uses it to keep the
     * item spinning for at least one second.
     */
    private long refreshStartTime;

    /**
     * Kept in a field so that startRefresh can cancel a delayed stop that finishRefresh posted
     * earlier.
     */
    private Runnable stopRefreshTask = new Runnable() {
        @Override
        public final void run() {
            RefreshMenuHelper.stopAnimation(refreshItem);
        }
    };

    /**
     * Starts the animation only while the index download is in progress or the downloader queue
     * still holds entries; before onViewCreated the adapter is null and nothing happens.
     */
    private void refreshIfStale() {
        boolean needUpdate = false;
        Downloader.Status jsonStatus = adapter != null ? adapter.downloader.getStatus(indexFile) : null;
        // && binds tighter than ||, so this reads as (index in progress) or (queue not empty).
        if (jsonStatus != null && jsonStatus.isInProgress()
                || adapter != null && !adapter.downloader.queue.isEmpty()) {
            needUpdate = true;
        }
        if (!needUpdate) return;
        startRefresh();
    }

    private void startRefresh() {
        UiThread.removeCallbacks(stopRefreshTask); // cancel earlier stop task if any

        // A page that is not visible never starts spinning; it stops instead, so an off-screen tab
        // shows no animation.
        if (!getUserVisibleHint()) {
            stopRefreshTask.run();
        } else if (RefreshMenuHelper.startAnimation(getActivity(), refreshItem, R.anim.clockwise_rot)) {
            refreshStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Keeps a minimum one-second spin, for example started at 10000 ms and finished at 10300 ms
     * gives turnDuration 300 and the stop is posted 700 ms later, while after 1500 ms remaining is
     * 0 and it stops at once; immediately or a hidden page skips the delay.
     */
    private void finishRefresh(boolean immediately) {
        final long turnDuration = SystemClock.elapsedRealtime() - refreshStartTime;
        final long remaining = turnDuration < 1000 ? 1000 - turnDuration : 0;
        if (remaining > 0 && !immediately && getUserVisibleHint()) {
            UiThread.postDelayed(stopRefreshTask, remaining);
        } else {
            stopRefreshTask.run();
        }
    }

    /**
     * Cached index file rem/images in the app cache; the adapter receives it as jsonFile and puts
     * rem/thumbs next to it.
     */
    private File indexFile;
    private RemoteImagesAdapter adapter;
    /**
     * Obtained in onViewCreated and released in onDestroyView; it runs thumbnail tasks and
     * receives bus events, and it is paused during fast flings.
     */
    private Worker imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File cacheDir = App.context.getCacheDir();
        cacheDir = new File(cacheDir, "rem");
        // The directory is created before any download can target indexFile inside it.
        cacheDir.mkdirs();
        indexFile = new File(cacheDir, "images");

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.remote_images_frag, menu);
        refreshItem = menu.findItem(R.id.menu_refresh);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // After the menu is rebuilt, the new refresh item resumes spinning if downloads are still
        // pending.
        RefreshMenuHelper.prepareMenu(getActivity(), this, menu);

        refreshIfStale();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored first, so refreshIfStale below sees the new visibility.
        super.setUserVisibleHint(isVisibleToUser);
        // Assumes the host activity is a BaseActivity.
        final BaseActivity activity = (BaseActivity) getActivity();
        final RefreshMenuHelper helper = RefreshMenuHelper.get(activity);
        // The helper hears about visibility only while it is not marked inactive.
        if (helper != null && !helper.inactive) {
            if (isVisibleToUser) {
                helper.onShown(activity, this);
            } else {
                helper.onHidden(activity, this, null);
            }
        }
        if (isVisibleToUser) {
            refreshIfStale();
        } else {
            // On hide the animation stops at once, without the one-second minimum.
            finishRefresh(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.menu_refresh) {
            // A manual refresh downloads the index again; adapter is set in onViewCreated, so the
            // menu must not be used before the view exists.
            adapter.downloadJson();
            handled = true;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.connection_error_try_again));
        // The list stays hidden until the adapter's notifyDataSetChanged calls setListShown(true).
        setListShown(false);

        final Context context = view.getContext();

        // The worker must exist before the adapter, because the adapter's constructor subscribes
        // its bus listener with it and thumbnail tasks are posted to it.
        imageLoader = Workers.obtain();
        adapter = new RemoteImagesAdapter(indexFile, imageLoader);

        SectionedListAdapter wrapper = new SectionedListAdapter(context);
        // Registers this fragment as the click listener, so clicks arrive in onItemClick.
        wrapper.addSection(adapter, ImageSelectorActivity.getColumnCount(), this);
        setListAdapter(wrapper);

        // enable on scroll fling
        final ScrollSpeedTracker scrollState = ScrollSpeedTracker.install(getListView());
        // Threshold compared in onScrollSpeedChanged with the tracker's getSpeed value.
        scrollState.fastThreshold = 1800;
        scrollState.listener = this;
        // The adapter reads delayThreshold from this tracker to delay thumbnail loads while
        // scrolling.
        adapter.scrollState = ScrollSpeedTracker.get(getListView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing two nulls replays a request that openImage saved while the fragment was
        // detached; it is a no-op when nothing is pending.
        openImage(null, null);
    }

    @Override
    public void onDestroyView() {
        // The worker is released, queued downloads cancelled and bus events dropped before the view
        // goes away, because holders and callbacks still point at the old views.
        Workers.release(imageLoader);
        adapter.downloader.cancelAll(true);
        EventBus.unsubscribe(adapter.eventListener);
        super.onDestroyView();
    }

    @Override
    public final void onScrollSpeedChanged(ScrollSpeedTracker sh) {
        // The absolute value counts flings in either direction, for example speed -2000 gives 2000
        // >= 1800 and pauses loading, while 500 resumes it.
        final boolean fast = Math.abs(sh.getSpeed()) >= sh.fastThreshold;
        if (fast) {
            // The paused checks avoid calling pause or resume again on every speed change.
            if (!imageLoader.paused) {
                imageLoader.pause();
            }
        } else {
            if (imageLoader.paused) {
                imageLoader.resume();
            }
        }
    }

    /**
     * item is the row that a pending load targets, while boundItem is the row whose bitmap is
     * actually on screen; getView compares boundItem to skip a reload.
     */
    static class ThumbHolder extends ViewHolderBase {

        RemoteIndex.Item item;
        // data of last bound item
        RemoteIndex.Item boundItem;

        View container = findViewById(R.id.container);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        ImageView overlayView = (ImageView) findViewById(R.id.overlay);
        View selectorView = findViewById(R.id.selector);

        public ThumbHolder(View view) {
            super(view);
        }

        /**
         * Pinned icon for a downloaded image, otherwise the new badge when the item is flagged
         * new, otherwise resource 0, which clears the overlay.
         */
        public final void setOverlay(RemoteIndex.Item item, boolean isUsed) {
            final int overlayId;

            if (isUsed) {
                overlayId = R.drawable.ic_pinned;
            } else {
                overlayId = item != null && item.isNew ? R.drawable.ic_new : 0;
            }

            overlayView.setImageResource(overlayId);
        }

        /**
         * A null bitmap shows the centered sandwatch placeholder, clears boundItem so the next
         * getView reloads, and never shows the pinned icon; a bitmap is cropped, faded in over 250
         * ms and recorded as bound.
         */
        public final void setThumbnail(Bitmap bmp, RemoteIndex.Item item, boolean isUsed) {
            if (bmp != null) {
                imageView.setImageBitmap(bmp);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                container.startAnimation(Animations.appear(250L));
                boundItem = item;
                setOverlay(item, isUsed);
            } else {
                imageView.setImageResource(R.drawable.ic_sandwatch);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                boundItem = null;
                setOverlay(item, false);
            }
        }
    }

    final class RemoteImagesAdapter extends BaseAdapter {

        /**
         * Runs on the imageLoader worker; holder.item is checked again and again because getView
         * can rebind the holder to another row while the task waits, downloads or decodes, and a
         * mismatch means the result is dropped.
         */
        final class ThumbLoadTask extends WorkerTask {
            ThumbHolder holder;
            RemoteIndex.Item item;
            Bitmap bitmap;
            /**
             * Posted to the UI thread; the holder may be rebound between the post and the run, so
             * a stale bitmap is recycled because no view uses it.
             */
            private Runnable showBitmapTask = new Runnable() {

                @Override
                public final void run() {
                    if (holder.item == item) {
                        // knownFileNames stores lowercase names, so the item name is lowercased
                        // before the lookup.
                        holder.setThumbnail(bitmap, item, knownFileNames.contains(item.name.toLowerCase()));
                    } else {
                        // canceled
                        bitmap.recycle();
                    }
                }
            };

            public ThumbLoadTask(RemoteIndex.Item item, ThumbHolder holder) {
                this.holder = holder;
                this.item = item;
            }

            @Override
            public final void run() {
                // The two-argument remove deletes the entry only while it still maps to this task,
                // so a newer task for the same holder stays registered.
                thumbTasks.remove(holder, this);

                if (item != holder.item) {
                    return;
                }

                // A missing thumbnail is downloaded with the holder as tag; onStatusChanged
                // schedules the decode again when that download finishes.
                if (!item.thumbFile.exists()) {
                    downloadThumb();
                    return;
                }

                // The hash is checked once per item object; after a match the flag skips later
                // checks, and a mismatch deletes the file and fetches it again.
                if (!item.hashChecked) {
                    // check hash of existing thumb file
                    final String hash = Downloader.hash(item.thumbFile);
                    if (!StringUtils.equalsIgnoreCaseNullSafe(hash, item.thumbHash)) {
                        item.thumbFile.delete();
                        downloadThumb();
                        return;
                    } else {
                        item.hashChecked = true;
                    }
                }

                try {
                    if (item != holder.item) {
                        return;
                    }
                    bitmap = BitmapFactory.decodeFile(item.thumbFile.getAbsolutePath());

                    // short pause between decodes
                    Thread.sleep(thumbTasks.size() > 8 ? 15 : 5);

                    if (bitmap == null) {
                        // Turning a failed decode into an exception sends it to the same log line,
                        // which includes the file path.
                        throw new RuntimeException("Result is null");
                    }
                    if (item != holder.item) {
                        bitmap.recycle();
                    } else {
                        // show
                        UiThread.postDelayed(showBitmapTask, 0);
                    }
                } catch (Throwable t) {
                    AppLog.error("Can't decode thumb %s", t, item.thumbFile);
                }
            }

            /**
             * The holder is the download tag, which lets onStatusChanged find the cell to refresh.
             */
            private void downloadThumb() {
                downloader.enqueue(
                        RemoteFiles.buildUrl(item.thumbPath, item.name),
                        true, item.thumbFile, holder);
            }
        }

        /**
         * Rebuilds the known names without redrawing, then parses the cached index; a valid index
         * replaces rows on the UI thread and ends the refresh, while an invalid one or an
         * exception reports a local failure without a toast.
         */
        private Runnable loadJsonTask = new Runnable() {
            @Override
            public final void run() {
                try {
                    refreshKnownNames(false);

                    final RemoteIndex json = new RemoteIndex();
                    json.parse(RemoteFiles.read(jsonFile));
                    if (json.valid) {
                        UiThread.post(new Runnable() {
                            @Override
                            public final void run() {
                                // rows is assigned only on the UI thread, which is where getCount
                                // and getView read it.
                                rows = json.rows;
                                notifyDataSetChanged();
                                getFragment().finishRefresh(false);
                            }
                        });
                    } else {
                        UiThread.post(new Runnable() {
                            @Override
                            public final void run() {
                                onLoadFailed(false);
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLog.error("Can't read main json", e);
                    UiThread.post(new Runnable() {
                        @Override
                        public final void run() {
                            onLoadFailed(false);
                        }
                    });
                }
            }
        };

        /**
         * The fragment's imageLoader, which runs thumbnail tasks and receives bus events.
         */
        private Worker handler;
        private File jsonFile;
        private File thumbsDir;
        /**
         * At most one pending task per holder; a concurrent map, because the worker removes
         * entries while the UI thread adds them, and its size throttles the decode pause.
         */
        ConcurrentHashMap<ThumbHolder, ThumbLoadTask> thumbTasks
                = new ConcurrentHashMap<ThumbHolder, ThumbLoadTask>();
        /**
         * Lowercase base names of downloaded wallpapers, used to choose the pinned overlay.
         */
        private HashSet<String> knownFileNames = new HashSet<String>();

        /**
         * Subscribed in the constructor and unsubscribed in onDestroyView; any finished download,
         * or a change to the downloaded images, rebuilds the names and redraws only when their
         * count changed.
         */
        private EventBus.Listener eventListener = new EventBus.Listener() {
            @Override
            public final void onEvent(String event, Object... args) {
                if ("download.changed".equals(event)) {
                    // The first argument of a download.changed event is taken to be a
                    // Downloader.Status.
                    final Downloader.Status status = (Downloader.Status) args[0];
                    if (status.state == Downloader.State.Done) {
                        refreshKnownNames(true);
                    }
                } else if ("downloaded.images.changed".equals(event)) {
                    refreshKnownNames(true);
                }
            }
        };

        /**
         * Downloader owned by this adapter for the index and thumbnails; full images go through
         * Downloads in openImage instead.
         */
        Downloader downloader = new Downloader() {
            @Override
            protected final void onQueueChanged(Downloader.Status status) {
                super.onQueueChanged(status);
                // Index entries are skipped here; the end of the index download is handled in
                // onStatusChanged through loadJsonTask or onLoadFailed.
                if (!status.file.equals(jsonFile)) {
                    if (downloader.queue.isEmpty()) {
                        getFragment().finishRefresh(false);
                    }
                }
            }

            @Override
            protected final void onStatusChanged(final Downloader.Status status) {
                // A finished index is parsed on a background worker, a failed one shows the server
                // error, and any other index state does nothing.
                if (status.file.equals(jsonFile)) {
                    if (status.state == Downloader.State.Done) {
                        Workers.execute(loadJsonTask);
                        return;
                    }
                    if (status.state == Downloader.State.Failed) {
                        UiThread.post(new Runnable() {
                            @Override
                            public final void run() {
                                onLoadFailed(true);
                            }
                        });
                        return;
                    }
                } else {
                    // Each thumbnail status either ends the spin once the queue is empty or keeps
                    // it running.
                    if (downloader.queue.isEmpty()) {
                        getFragment().finishRefresh(false);
                    } else {
                        // downloads still running
                        refreshIfStale();
                    }
                    // Only thumbnail downloads carry a ThumbHolder tag; on the UI thread the
                    // holder is reloaded only if it still points at the downloaded file, since it
                    // may have been rebound meanwhile.
                    if (status.state == Downloader.State.Done && status.tag instanceof ThumbHolder) {
                        // re schedule decoding
                        final ThumbHolder holder = (ThumbHolder) status.tag;
                        UiThread.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (holder.item.thumbFile.equals(status.file)) {
                                    scheduleThumbLoad(holder.item, holder);
                                }
                            }
                        });
                    }
                }
            }
        };

        // json rows read from file
        RemoteIndex.Item[] rows;
        /**
         * Set in onViewCreated after the constructor has run, so it can be null here, and
         * scheduleThumbLoad checks for that.
         */
        ScrollSpeedTracker scrollState;

        public RemoteImagesAdapter(File jsonFile, Worker handler) {
            this.handler = handler;
            this.jsonFile = jsonFile;
            thumbsDir = new File(jsonFile.getParentFile(), "thumbs");
            thumbsDir.mkdirs();
            rows = null;

            // Without a cached index a download always starts; with one, it is parsed at once and
            // downloaded again only when older than 12 * 60 * 60000 = 43,200,000 ms, for example a
            // file 13 hours old gives about 46,800,000 and refreshes.
            boolean needRefresh = true;
            if (jsonFile.exists()) {
                final long d = System.currentTimeMillis() - jsonFile.lastModified();
                needRefresh = d > (12 * 60 * 60000);
                // asynchronous load json
                Workers.execute(loadJsonTask);
            }

            // listen for download changes
            EventBus.subscribeOn(eventListener, handler,
                    "download.changed", "downloaded.images.changed");

            if (needRefresh) {
                downloadJson();
            }
        }

        /**
         * Rebuilds the set from RemoteFiles.listDownloaded, keeping the text after the last slash
         * in lowercase, so "a/b/Sky.JPG" becomes "sky.jpg"; a redraw happens only when update is
         * true and the size changed.
         */
        protected final void refreshKnownNames(boolean update) {
            int s = knownFileNames.size();
            knownFileNames.clear();
            for (String fn : RemoteFiles.listDownloaded(false)) {
                int i = fn.lastIndexOf('/');
                // With no '/', substring(i + 1) keeps the whole name.
                if (i < 0) {
                    i = -1;
                }
                knownFileNames.add(fn.substring(i + 1).toLowerCase());
            }
            if (update && knownFileNames.size() != s) {
                notifyDataSetChanged();
            }
        }

        /**
         * A toast appears only for a server failure while the page is visible; the notify shows
         * the list so the empty text can appear when rows is still null.
         */
        protected final void onLoadFailed(boolean fromServer) {
            if (fromServer && getUserVisibleHint()) {
                Toasts.show(R.string.connection_error);
            }
            notifyDataSetChanged();
            getFragment().finishRefresh(false);
        }

        RemoteImagesFragment getFragment() {
            return RemoteImagesFragment.this;
        }

        /**
         * The animation starts before the enqueue so it covers the whole download; the null tag
         * keeps the index apart from thumbnail downloads.
         */
        public final void downloadJson() {
            startRefresh();
            downloader.enqueue(RemoteFiles.getIndexUrl(), false, jsonFile, null);
        }

        /**
         * Callable from any thread: off the UI thread it posts itself again, and on it the list is
         * revealed before the adapter notifies.
         */
        @Override
        public final void notifyDataSetChanged() {
            if (UiThread.isUiThread()) {
                setListShown(true);
                super.notifyDataSetChanged();
            } else {
                UiThread.post(new Runnable() {
                    @Override
                    public final void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public final int getCount() {
            return rows != null ? rows.length : 0;
        }

        @Override
        public final Object getItem(int position) {
            return rows[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Null rows count as empty only when no index download is in progress, so the error text
         * is not shown during loading; any loaded array, even of length zero, counts as not empty.
         */
        @Override
        public final boolean isEmpty() {
            if (rows == null) {
                final Downloader.Status status = downloader.getStatus(jsonFile);
                boolean loading = status != null && status.isInProgress();
                return !loading;
            }
            return false;
        }

        /**
         * Removes the holder's previous queued task so only the latest row loads; a task that has
         * already started is not stopped, but its item check drops the result, and fast scrolling
         * adds a 150 ms delay.
         */
        private void scheduleThumbLoad(RemoteIndex.Item item, ThumbHolder holder) {
            final ThumbLoadTask prev = thumbTasks.get(holder);
            if (prev != null) {
                handler.removeCallbacks(prev);
            }
            final ThumbLoadTask task = new ThumbLoadTask(item, holder);
            thumbTasks.put(holder, task);

            int delay = 0;
            if (scrollState != null && Math.abs(scrollState.getSpeed()) >= scrollState.delayThreshold) {
                delay = 150;
            }
            handler.postDelayed(task, delay);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            // Reuses the holder of convertView when there is one, otherwise inflates the item
            // layout.
            final ThumbHolder holder = ThumbHolder.obtain(ThumbHolder.class, convertView, parent,
                    R.layout.image_selector_remote_item);

            final RemoteIndex.Item item = rows[position];
            // Set lazily once per item, so the name decides the file inside the thumbs directory.
            if (item.thumbFile == null) {
                // thumbnail file in thumbs dir
                item.thumbFile = new File(thumbsDir, item.name);
            }

            // The cell already shows this row when the bound item has the same name and thumbnail
            // hash; then only the overlay is refreshed, since the downloaded state may have
            // changed.
            boolean actual = holder.boundItem != null
                    && StringUtils.equalsNullSafe(holder.boundItem.name, item.name)
                    && StringUtils.equalsNullSafe(holder.boundItem.thumbHash, item.thumbHash);
            if (!actual) {
                holder.item = item;
                // remove previous thumbnail
                holder.setThumbnail(null, null, false);
                // show waiting indicator
                // start load task
                scheduleThumbLoad(item, holder);
            } else {
                // load overlay now
                holder.setOverlay(item, knownFileNames.contains(item.name.toLowerCase()));
            }
            return holder.itemView;
        }
    }

    /**
     * Request saved while the fragment is not added; onResume replays it through openImage.
     */
    private String pendingName;
    private File pendingFile;

    // gate to sync possible async downloading in image service
    Object downloadWaiter;
    /**
     * Guards writes to downloadWaiter, which holds the progress task's listener during
     * doInBackground and is cleared by releaseWaiter.
     */
    final Object pendingLock = new Object();

    /**
     * Two nulls replay the pending request; otherwise the request runs now or is saved when the
     * fragment is not added, and an existing file opens directly while a missing one is downloaded
     * behind a progress dialog.
     */
    public final void openImage(String name, File file) {
        if ((name == null && file == null)) {
            if (pendingName == null) {
                // nothing to do
                return;
            } else {
                // postponed
                name = pendingName;
                file = pendingFile;
            }
        }
        if (isDetached() || !isAdded()) {
            // postpone
            pendingName = name;
            pendingFile = file;
            return;
        } else {
            // interrupt waitingDownloader
            pendingName = null;
            pendingFile = null;
        }

        // Waking the listener of an earlier progress task ends its wait, so that task finishes
        // before this request goes on.
        synchronized (pendingLock) {
            if (downloadWaiter != null) {
                synchronized (downloadWaiter) {
                    downloadWaiter.notifyAll();
                }
            }
        }

        // The progress dialog is shown after 150 ms, so quick downloads may never show it.
        if (!file.exists()) {
            // start download with progress dialog
            final long delay = 150;
            // name carries the remote URL built in onItemClick.
            final String url = name;
            final File target = file;
            BackgroundProgress.show(R.string.downloading, false, new BackgroundProgress.Task() {
                    // Determinate only while running with a known total, for example 250 of 1000
                    // received gives 25000 / 1000 = 25 percent; otherwise the dialog spins.
                    void updateProgress(BackgroundProgress.Dialog dialog, Downloader.Status status) {
                        if (status != null
                                && status.state == Downloader.State.Running
                                && status.total > 0
                                ) {
                            dialog.setIndeterminate(false);
                            dialog.setProgress((int) ((status.received * 100) / status.total));
                        } else {
                            dialog.setIndeterminate(true);
                        }
                    }

                    Downloader.Status result;
                    BackgroundProgress.Dialog progress;

                    // Stores the latest status for the target file; while in progress it updates
                    // the dialog, and any other state wakes doInBackground.
                    final EventBus.Listener listener = new EventBus.Listener() {
                        @Override
                        public final void onEvent(String event, Object... args) {
                            final Downloader.Status status = (Downloader.Status) args[0];
                            if (status.file.equals(target)) {
                                // event for a requested file
                                result = status;
                                if (status.isInProgress()) {
                                    updateProgress(progress, status);
                                } else {
                                    // complete
                                    synchronized (listener) {
                                        listener.notifyAll();
                                    }
                                }
                            }
                        }
                    };

                    @Override
                    public final void onPrepare(BackgroundProgress.Dialog dialog) {
                        // Both buttons end in onButton; only Cancel stops the service download,
                        // while Hide just stops waiting.
                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.hide));
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel));
                        final Downloader.Status status = Downloads.getStatus(target);
                        updateProgress(dialog, status);
                    }

                    @Override
                    public final void doInBackground(BackgroundProgress.Dialog dialog) throws InterruptedException {
                        progress = dialog;
                        EventBus.subscribe(listener, "download.changed");
                        // Publishing the listener lets a later openImage wake this task.
                        synchronized (pendingLock) {
                            downloadWaiter = listener;
                        }
                        // The listener's lock is held from starting the download until wait
                        // releases it, and notifyAll needs the same lock, so a completion cannot
                        // be signalled in between and lost.
                        synchronized (listener) {
                            // start downloading
                            final Downloader.Status status = Downloads.start(url, target);
                            if (status != null) {
                                // A status returned by start gives onComplete a state even if no
                                // completion event arrives.
                                result = status;
                            }
                            listener.wait();
                        }
                        EventBus.unsubscribe(listener);
                    }

                    // Clears the shared waiter and wakes doInBackground; called from the buttons,
                    // cancellation and completion.
                    private void releaseWaiter() {
                        synchronized (pendingLock) {
                            downloadWaiter = null;
                        }
                        synchronized (listener) {
                            listener.notifyAll();
                        }
                    }

                    @Override
                    public final void onButton(int dialogResult) {
                        if (dialogResult == DialogInterface.BUTTON_NEGATIVE) {
                            // cancel
                            WallpaperDownloadService.cancelDownload();
                        }
                        releaseWaiter();
                    }

                    @Override
                    public final void onCancel(BackgroundProgress.Dialog dialog) {
                        // canceled
                        releaseWaiter();
                    }

                    // Opens the image only when the last status is Done, shows a toast only for
                    // Failed, and does nothing for other states.
                    @Override
                    public final void onComplete(BackgroundProgress.Dialog dialog) {
                        releaseWaiter();
                        if (result != null) {
                            if (result.state == Downloader.State.Done) {
                                ImageSelectorActivity.openFile(getActivity(), result.file);
                                WallpaperDownloadService.onDownloadOpened();
                            } else if (result.state == Downloader.State.Failed) {
                                Toasts.show(R.string.connection_error);
                            }
                        }
                    }
                },
                // delay show dialog
                delay, true
            );
        } else {
            ImageSelectorActivity.openFile(getActivity(), file);
        }
    }

    @Override
    public final void onItemClick(ListAdapter adapter, View v, int position) {

        // Reads rows from this fragment's adapter field rather than the adapter argument.
        final RemoteIndex.Item item = this.adapter.rows[position];
        final File localFile = RemoteFiles.getLocalFile(item);

        // A null local file is reported as a missing SD card, and no download starts.
        if (localFile == null) {
            Toasts.show(R.string.no_sd_card);
            return;
        }
        // The URL is built from the item's full-image path and name; the local file is the
        // download target.
        openImage(RemoteFiles.buildUrl(item.path, item.name), localFile);
    }
}
