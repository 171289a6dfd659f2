/*
 * Tab that lists the user's local images beneath a block of option entries taken from the option
 * registry. An option keyed "gallery" starts a system image pick, and one keyed "currentwp" saves
 * the current wallpaper to a file. Both lists sit in one sectioned list adapter, and onItemClick
 * tells the sections apart by which adapter was hit. A selection action mode deletes images from
 * disk. The image list is reloaded whenever a download event reports a finished download. Each
 * handled pick ends in ImageSelectorActivity, with either a URI or a file.
 */
package com.oblatia.wallpapers.fx.color.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.ui.ImageSelectorActivity;
import com.pelmetix.lib.utils.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import tiny.lib.misc.app.ExListFragment;
import tiny.lib.misc.utils.IntentUtils;

import unnamed.App;
import unnamed.BackPressHandler;
import unnamed.BackgroundProgress;
import unnamed.BaseViewHolder;
import unnamed.Downloader;
import unnamed.EventBus;
import unnamed.ImageListAdapter;
import unnamed.InjectLayout;
import unnamed.LocalImages;
import unnamed.Logger;
import unnamed.OptionItem;
import unnamed.OptionRegistry;
import unnamed.SectionedListAdapter;
import unnamed.SelectionActionMode;
import unnamed.TempFiles;

@InjectLayout(value = "R.layout.list_fragment")
public class MyImagesFragment extends ExListFragment implements BackPressHandler, SectionedListAdapter.OnItemClickListener {

    /**
     * Request code for the image pick started from the "gallery" option; onActivityResult matches
     * on it.
     */
    private static final int RESULT_IMAGE_CHOOSE = 1;

    private OptionsAdapter optionsAdapter;
    private ImageListAdapter imageListAdapter;

    private SelectionActionMode actionMode;

    private Uri imageUri;

    public static Bundle createArguments(Uri imageUri) {
        Bundle args = new Bundle();
        args.putParcelable("data", imageUri);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments; with neither, imageUri stays null.
        if (savedInstanceState == null){
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("data");

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("data", imageUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the pick request is handled here: a cancelled pick or a result without a URI is
        // ignored, and other request codes go to the base class.
        switch (requestCode) {
            case RESULT_IMAGE_CHOOSE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null) {

                        ImageSelectorActivity.openImageUri(getActivity(), data.getData());

                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the tab, e.g. by swiping to another page, ends any selection so it is not left
        // active off screen.
        if (!isVisibleToUser && actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        boolean tablet = DisplayUtils.isTablet(App.context);
        Context ctx = v.getContext();

        optionsAdapter = new OptionsAdapter();
        imageListAdapter = new ImageListAdapter(ctx);
        imageListAdapter.setItems(LocalImages.getImages(true));

        // Deleting removes the chosen files and rereads the image list with the same
        // getImages(true) call used elsewhere. It then posts "downloaded.images.changed" so
        // listeners of that event can refresh.
        actionMode = new SelectionActionMode(getActivity(), imageListAdapter) {
            @Override
            protected final void onDelete(List<String> selected, ImageListAdapter adapter) {
                for (String p : selected) {
                    File f = new File(p);
                    f.delete();
                }
                adapter.setItems(LocalImages.getImages(true));

                EventBus.post("downloaded.images.changed");
            }
        };

        SectionedListAdapter listAdapter = new SectionedListAdapter(ctx);

        // add options
        listAdapter.addSection(optionsAdapter, tablet ? optionsAdapter.getCount() : 1, this);
        listAdapter.addSelectableSection(imageListAdapter, ImageSelectorActivity.getColumnCount(), this, actionMode);
        setListAdapter(listAdapter);

        // Subscribed for each view and unsubscribed in onDestroyView, so the listener is only
        // registered while this view's adapter exists.
        EventBus.subscribe(downloadListener, "download.changed");

    }

    @Override
    public void onDestroyView() {
        EventBus.unsubscribe(downloadListener);
        super.onDestroyView();
    }

    @Override
    public final boolean handleBackPressed() {
        return actionMode != null && actionMode.onBackPressed();
    }

    @Override
    public final void onItemClick(ListAdapter adapter, View v, int position) {

        // The section is found by comparing adapters by identity; position is then used directly
        // as an index into that adapter.
        if (adapter == optionsAdapter) {
            final OptionItem item = optionsAdapter.getEntry(position);

            if ("gallery".equals(item.key)){

                Intent i = new Intent();
                IntentUtils.setupImagePick(i);
                startActivityForResult(i, RESULT_IMAGE_CHOOSE);

            } else if ("currentwp".equals(item.key)){

                // renders the current wallpaper into a temporary JPEG and opens it
                class SaveWp extends BackgroundProgress.Task {

                    /**
                     * Set only after the JPEG has been fully written and closed, so onComplete
                     * opens nothing when saving failed.
                     */
                    private File savedFile;

                    @Override
                    public final void doInBackground(final BackgroundProgress.Dialog job) {
                        try {
                            Drawable dr = item.getDrawable();
                            // The drawable is drawn at its intrinsic size: 1080×1920 gives an
                            // ARGB_8888 bitmap of 1080*1920*4 = 8,294,400 bytes. A drawable with
                            // no intrinsic size reports -1, createBitmap throws, and the catch
                            // below handles it.
                            int width = dr.getIntrinsicWidth();
                            int height = dr.getIntrinsicHeight();
                            File f = TempFiles.getTempFile();
                            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bmp);
                            dr.setBounds(0, 0, width, height);
                            dr.draw(canvas);

                            FileOutputStream out = new FileOutputStream(f);
                            try {
                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            } finally {
                                out.close();
                                bmp.recycle();
                            }

                            this.savedFile = f;

                        } catch (Exception e) {
                            Logger.error("Can't save current wallpaper", e);
                        }
                    }

                    @Override
                    public final void onComplete(final BackgroundProgress.Dialog job) {
                        if (savedFile != null) {
                            ImageSelectorActivity.openFile(getActivity(), savedFile);
                        }
                    }
                }

                // The task runs with the loading message; the other arguments are passed to
                // BackgroundProgress as given.
                BackgroundProgress.show(R.string.loading_image, true, new SaveWp(), 150L, false);

            }

        } else if (adapter == imageListAdapter) {
            // While handleClick reports true the click stays with the selection; otherwise the
            // image at that position is opened as a file.
            if (!actionMode.handleClick(v, position)) {
                String path = imageListAdapter.getPath(position);
                ImageSelectorActivity.openFile(getActivity(), new File(path));
            }
        }
    }

    /**
     * Adapter for the option entries; it holds a fixed copy of the registry's available options
     * and renders each as a title, subtitle and icon.
     */
    static final class OptionsAdapter extends BaseAdapter {

        public OptionsAdapter() {

            // collect items
            final OptionRegistry registry = OptionRegistry.Holder.instance;
            // Only options reporting isAvailable are kept, and the check happens once, so a later
            // change needs a new adapter; onViewCreated creates one for each view. items is
            // already allocated here because field initializers run before the constructor body.
            for (OptionItem item : registry.items) {
                if (item.isAvailable()) {
                    items.add(item);
                }
            }

        }

        private ArrayList<OptionItem> items = new ArrayList<OptionItem>();

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return getEntry(position);
        }

        public final OptionItem getEntry(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            final ItemViewHolder holder = ItemViewHolder.obtain(ItemViewHolder.class, convertView, parent, R.layout.image_selector_local_item);
            final OptionItem i = getEntry(position);

            holder.title.setText(App.context.getString(i.titleRes));
            holder.subtitle.setText(i.getSubtitle());

            final ImageView iconView = holder.icon;
            // An option with its own drawable gets 10 px of padding on each side, while a resource
            // icon fills the view. Padding is set in both branches because a recycled view may
            // still carry the other case's padding.
            if (i.getDrawable() != null) {
                iconView.setImageDrawable(i.getDrawable());
                iconView.setPadding(10, 10, 10, 10);

            } else {
                iconView.setImageResource(i.iconRes);
                iconView.setPadding(0, 0, 0, 0);
            }
            return holder.itemView;
        }

        static class ItemViewHolder extends BaseViewHolder {

            public ItemViewHolder(final View v) {
                super(v);
            }

            /**
             * These initializers run after super(v) returns and before the rest of the constructor
             * body.
             */
            public TextView title = (TextView) findViewById(R.id.text1);
            public TextView subtitle = (TextView) findViewById(R.id.text2);
            public ImageView icon = (ImageView) findViewById(R.id.icon);

        }

    }

    private EventBus.Listener downloadListener = new EventBus.Listener() {

        @Override
        public final void onEvent(String eventId, Object... params) {
            // The first parameter is expected to be a Downloader.Status; only finished downloads
            // cause a reload.
            final Downloader.Status di = (Downloader.Status) params[0];
            // Events for downloads in other states are ignored. A finished download reloads the
            // local list through App.runOnUiThread, so the adapter is changed there whatever
            // thread posted the event.
            if (di.state == Downloader.State.Done) {
                App.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        imageListAdapter.setItems(LocalImages.getImages(true));
                    }
                });
            }
        }
    };

}
