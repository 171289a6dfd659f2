/*
 * Preference row that is neither enabled nor persisted and shows a horizontal strip of icons, one
 * per action id, passing icon clicks to an OnActionListener. Actions are kept in an ordered list,
 * and each add or remove calls notifyChanged so the row is rebuilt. onCreateView builds only an
 * empty, vertically centred widget frame. getView refills that frame with one equally weighted
 * image per item every time the row is bound.
 */
package com.pelmetix.lib.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import com.pelmetix.lib.utils.ThemeUtils;

import unnamed.FrameLayoutBuilder;
import unnamed.LayoutParamsBuilder;
import unnamed.LinearLayoutBuilder;

public class MultiActionPreference extends Preference implements View.OnClickListener {

    /**
     * Null until set, and clicks are dropped while it is null.
     */
    private OnActionListener actionListener;
    /**
     * Drawable resource used as each icon's background; 0 means icons keep their default
     * background.
     */
    private int itemBackground;
    private ArrayList<ActionItem> items;

    public final void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public final void setItemBackground(int itemBackground) {
        this.itemBackground = itemBackground;
    }

    public MultiActionPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initItems();
    }

    public MultiActionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItems();
    }

    public MultiActionPreference(Context context) {
        super(context);
        initItems();
    }

    private void initItems() {
        items = new ArrayList<ActionItem>();
    }

    private int indexOfAction(int actionId) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            if (items.get(i).actionId == actionId)
                return i;
        }
        return -1;
    }

    public final void addAction(int actionId) {
        // The action id is also used as the icon resource id, so each id must name a drawable.
        items.add(new ActionItem(actionId, actionId));
        notifyChanged();
    }

    /**
     * All ids are added in order with a single notifyChanged. Duplicates are kept, and an empty
     * array still triggers a refresh.
     */
    public final void addActions(int... actions) {
        for (int i : actions) {
            items.add(new ActionItem(i, i));
        }
        notifyChanged();
    }

    public final void removeAction(int actionId) {
        // Only the first item with this id is removed, so a duplicated id needs one call per copy.
        // An absent id changes nothing and sends no notification.
        int index = indexOfAction(actionId);
        if (index >= 0) {
            items.remove(index);
            notifyChanged();
        }
    }

    public final boolean hasAction(int actionId) {
        return indexOfAction(actionId) >= 0;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        Context context = parent.getContext();
        FrameLayout layout = new FrameLayout(context);
        layout.setMinimumHeight((int) ThemeUtils.getListItemHeight(context, 50.0f));
        LinearLayout widgetFrame = new LinearLayout(context);
        widgetFrame.setOrientation(LinearLayout.HORIZONTAL);
        // getView finds this container again through the standard widget_frame id.
        widgetFrame.setId(android.R.id.widget_frame);
        FrameLayoutBuilder flp = LayoutParamsBuilder.fillFrame();
        flp.centerVertical();
        layout.addView(widgetFrame, flp.complete());
        return layout;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View result = super.getView(convertView, parent);
        LinearLayout widgetFrame = (LinearLayout) result.findViewById(android.R.id.widget_frame);
        // A recycled row still holds the previous icons, so the frame is emptied before every
        // rebuild.
        widgetFrame.removeAllViews();
        if (items != null) {

            // Prepare layout parameters
            LinearLayoutBuilder itemLp = LayoutParamsBuilder.linearOf(0, LayoutParamsBuilder.FILL_PARENT);
            itemLp.weighted();
            itemLp.setMargins(0, 4, 0, 4);

            // Add all action items
            Context context = result.getContext();
            for (ActionItem item : items) {
                ImageView image = new ImageView(context);
                image.setImageResource(item.iconResId);
                // The tag links each image back to its item so onClick can recover the action id.
                image.setTag(item);
                image.setOnClickListener(this);
                image.setScaleType(ImageView.ScaleType.CENTER);
                if (itemBackground != 0)
                    image.setBackgroundResource(itemBackground);
                image.setFocusable(true);
                image.setClickable(true);
                widgetFrame.addView(image, itemLp.complete());
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views without an ActionItem tag are ignored, and the listener is read once into a local
        // before the null check.
        if (tag != null && tag instanceof ActionItem) {
            ActionItem item = (ActionItem) tag;
            OnActionListener listener = actionListener;
            if (listener != null) {
                listener.onAction(item.actionId);
            }
        }
    }
}
