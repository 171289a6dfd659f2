package com.pelmetix.lib.preference;

import android.content.Context;
import android.widget.ListView;

import unnamed.FrameLayoutBuilder;

/**
 * A list view that resets its layout parameters to its current size.
 */
final class DialogListView extends ListView {

    final DialogPreferenceGroup group;

    public DialogListView(DialogPreferenceGroup group, Context context) {
        super(context);
        this.group = group;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Pins the layout params to the measured size so later layout passes keep these pixel
        // dimensions.
        setLayoutParams(FrameLayoutBuilder.frameOf(w, h).complete());
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
