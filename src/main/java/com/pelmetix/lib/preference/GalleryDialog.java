/*
 * Dialog that shows a grid of the image preference's choices and hands a picked image to the
 * preference for cropping. The positive button, labelled with a cached "gallery" string, opens the
 * preference's picker instead. The preference's helper is told the dialog is showing when it is
 * shown, and not showing when it is dismissed or cancelled.
 */
package com.pelmetix.lib.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelmetix.lib.preference.widget.GalleryGridView;
import com.pelmetix.lib.preference.widget.OnImageSelectListener;

import tiny.lib.misc.app.BaseDialog;
import tiny.lib.misc.utils.ResourceUtils;
import tiny.lib.misc.utils.StringUtils;

/**
 * A dialog that {@link ImagePreference} displays.
 */
final class GalleryDialog extends BaseDialog implements OnImageSelectListener {

    private GalleryGridView gridView;
    final ImagePreference preference;

    public GalleryDialog(ImagePreference preference, Context context) {
        super(context);
        this.preference = preference;
    }

    @Override
    protected final void onPrepare() {
        setTitle(preference.getTitle());
        setButtonText(DialogInterface.BUTTON_POSITIVE, ResourceUtils.getCachedString("gallery"));
        setButtonRes(DialogInterface.BUTTON_NEGATIVE, android.R.string.cancel);
    }

    @Override
    protected final View createView(Context context) {
        gridView = new GalleryGridView(context);
        // The grid is filled from the preference's choices field each time the view is created.
        gridView.setImagePaths(preference.choices);
        gridView.setOnImageSelectListener(this);
        gridView.setPadding(8, 8, 8, 8);
        return gridView;
    }

    @Override
    public final void onImageSelected(String path) {
        // A null or empty path is ignored and the dialog stays open.
        if (!StringUtils.isEmpty(path)) {
            // The dialog closes before cropping starts, and the path is parsed as a URI and
            // carried as the intent's data with no action.
            dismiss();
            preference.startCrop(new Intent(null, Uri.parse(path)));
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Base handling runs first. Only the positive button then does more; cancel just closes.
        super.onClick(dialog, which);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            preference.launchPicker();
        }
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        preference.helper.notifyHost(true);
        super.onShow(dialog);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        preference.helper.notifyHost(false);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        preference.helper.notifyHost(false);
    }
}
