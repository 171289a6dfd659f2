/*
 * Tab listing recently used image paths, with the empty-list message from HbListFragment. The
 * paths come from the "items" argument or saved state, falling back to the image repository. They
 * are kept in recentItems, which both the adapter and the delete handler use. Deleting a selection
 * removes paths from the recent store and from this list. Clicking an image resolves its path and
 * opens it in ImageSelectorActivity.
 */
package com.oblatia.wallpapers.fx.color.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.wallpapers.fx.color.ui.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BackPressHandler;
import unnamed.ImageListAdapter;
import unnamed.ImageRepository;
import unnamed.PathUtils;
import unnamed.RecentStore;
import unnamed.SectionedListAdapter;
import unnamed.SelectionActionMode;

public class RecentImagesFragment extends HbListFragment implements BackPressHandler, SectionedListAdapter.OnItemClickListener {

    private ImageListAdapter imageListAdapter;
    private ArrayList<String> recentItems;
    private SelectionActionMode actionMode;

    public static Bundle createArguments(ArrayList<String> recentItems) {
        Bundle args = new Bundle();
        args.putStringArrayList("items", recentItems);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is preferred and the arguments are the fallback; a bundle without "items"
        // leaves recentItems null until onViewCreated.
        if (savedInstanceState == null){
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            recentItems = savedInstanceState.getStringArrayList("items");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Skipped when null, so a restored fragment then reloads the list from the repository.
        if (recentItems != null) {
            outState.putStringArrayList("items", recentItems);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Ends any selection when the tab is swiped away.
        if (!isVisibleToUser && actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        Context ctx = v.getContext();

        // HbListFragment already holds the injected view here, so the text shows at once through
        // the list's empty view whenever there are no items.
        setEmptyText(getString(R.string.no_recent_items));

        if (recentItems == null){
            recentItems = ImageRepository.getInstance().getRecentImages();
        }
        imageListAdapter = new ImageListAdapter(ctx);

        actionMode = new SelectionActionMode(getActivity(), imageListAdapter) {
            @Override
            protected final void onDelete(List<String> selected, ImageListAdapter adapter) {
                final RecentStore store = ImageRepository.getInstance().recentStore;
                for (String p : selected) {
                    // Each path leaves both the stored recent list and the one on screen. The
                    // store is saved once after the loop, so deleting three entries costs one
                    // save.
                    store.remove(p);
                    recentItems.remove(p);
                }
                store.save();
                imageListAdapter.setItems(recentItems);
            }
        };
        imageListAdapter.setItems(recentItems);

        SectionedListAdapter listAdapter = new SectionedListAdapter(ctx);
        listAdapter.addSelectableSection(imageListAdapter, ImageSelectorActivity.getColumnCount(), this, actionMode);
        setListAdapter(listAdapter);
    }

    @Override
    public final boolean handleBackPressed() {
        return actionMode != null && actionMode.onBackPressed();
    }

    @Override
    public final void onItemClick(ListAdapter adapter, View v, int position) {
        if (!actionMode.handleClick(v, position)) {
            String path = imageListAdapter.getPath(position);

            // Stored entries go through PathUtils.resolve before a File is built from them.
            path = PathUtils.resolve(path);

            ImageSelectorActivity.openFile(getActivity(), new File(path));

        }
    }

}
