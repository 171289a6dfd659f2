/*
 * Shows a plain list screen that holds a UI handle only while its view exists: the handle is
 * acquired once the view is created and released in onDestroyView.
 */
package com.oblatia.wallpapers.fx.color.ui.fragments;

import android.os.Bundle;
import android.view.View;

import tiny.lib.misc.app.ExListFragment;

import unnamed.InjectLayout;
import unnamed.ResourceHandle;
import unnamed.UiUtils;

@InjectLayout(value = "R.layout.list_fragment")
public class GalleryFragment extends ExListFragment {

    private ResourceHandle holder;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        holder = UiUtils.acquireHandle();
    }

    @Override
    public void onDestroyView() {
        // The handle is released before super tears the view down, and holder gets a new handle
        // for each new view.
        UiUtils.releaseHandle(holder);
        super.onDestroyView();
    }

}
