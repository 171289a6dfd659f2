/*
 * Backs a picker grid of square ImageView previews over a mutable list of WidgetBgItem. The static
 * factories build either the list of background kinds (backgrounds, one per key and drawable pair
 * in resources) or the tints of one kind (styles), and findBackground resolves a stored key to a
 * kind. In the kinds list base stays null and each preview is tinted with selectedValue. After
 * setBase the list is a tint list whose items are drawn on the new kind, and the highlight follows
 * the selected tint instead of the selected key. The selection setters do not redraw, so callers
 * refresh the view themselves.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.oblatia.wallpapers.fx.color.free.R;

import java.util.ArrayList;
import java.util.List;

import tiny.lib.misc.App;

/**
 * Previews of widget backgrounds: the background kinds (drawn with the selected tint) or the
 * tints of one background kind.
 */
public final class WidgetBgAdapter extends BaseAdapter {

    /** background kinds with no tint */
    private static final String FIXED_STYLE_KEY = "none";

    /**
     * Mutable: setBase replaces its entries in place, so the list given to the constructor must
     * support set, as the ArrayList from backgrounds or styles does.
     */
    private final List<WidgetBgItem> items;
    /**
     * Side of each square preview in px; a tenth of it is used as padding.
     */
    private int previewSize;
    private int borderRes = R.drawable.widget_bg_picker_border;
    private String selectedKey;
    /**
     * Selected tint; when set and base is null, every kind preview is drawn in it. Null until
     * setSelectedValue is called.
     */
    private Integer selectedValue;
    /**
     * Kind the tint list is drawn on; non-null marks this adapter as a tint list.
     */
    private WidgetBgItem base;

    public WidgetBgAdapter(List<WidgetBgItem> items) {
        this.items = items;
        previewSize = App.getResources().getDimensionPixelSize(R.dimen.widget_bg_preview);
    }

    /**
     * The background kinds; their value is the default tint.
     */
    public static List<WidgetBgItem> backgrounds() {
        Resources res = App.getResources();
        String[] keys = res.getStringArray(R.array.widget_bg_keys);
        // Index-aligned with keys: entry i is the drawable of keys[i], and a missing entry yields
        // resource 0.
        TypedArray drawables = res.obtainTypedArray(R.array.widget_bg_drawables);
        int tint = res.getColor(R.color.default_bg_tint);
        ArrayList<WidgetBgItem> list = new ArrayList<WidgetBgItem>();
        for (int i = 0; i < keys.length; i++) {
            // Only the FIXED_STYLE_KEY kind is marked fixedStyle; every kind starts with the same
            // default tint as its value.
            list.add(new WidgetBgItem(keys[i], tint, FIXED_STYLE_KEY.equals(keys[i]), drawables.getResourceId(i, 0)));
        }
        // The TypedArray must be recycled once read and is not touched after this.
        drawables.recycle();
        return list;
    }

    /**
     * The tints offered for the background kind bgKey.
     */
    public static List<WidgetBgItem> styles(String bgKey) {
        // An unknown key still yields a kind here, so every tint carries a usable drawable.
        WidgetBgItem bg = findBackground(bgKey);
        int[] tints = App.getResources().getIntArray(R.array.widget_bg_tints);
        ArrayList<WidgetBgItem> list = new ArrayList<WidgetBgItem>();
        for (int tint : tints) {
            // Each tint becomes one item sharing the kind's key, flag and drawable; only value
            // differs, so indexOf on this list finds the first tint.
            list.add(new WidgetBgItem(bg.key, tint, bg.fixedStyle, bg.drawableRes));
        }
        return list;
    }

    /**
     * The background kind of key; an unknown key gives the default background.
     */
    public static WidgetBgItem findBackground(String key) {
        // Builds the whole kinds list on each call; widget_bg_keys needs at least one key, since
        // get(0) is the last fallback.
        List<WidgetBgItem> all = backgrounds();
        String def = App.getResources().getString(R.string.default_widget_bg_type);
        // An exact key match returns at once; otherwise the default-type kind, or the first kind
        // if the default key is also absent. E.g. keys [a, b, c] with default b: key c returns c,
        // key x returns b.
        WidgetBgItem fallback = all.get(0);
        for (WidgetBgItem item : all) {
            if (item.key.equals(key)) {
                return item;
            }
            if (item.key.equals(def)) {
                fallback = item;
            }
        }
        return fallback;
    }

    public void setPreviewSize(int px) {
        previewSize = px;
        // Size and border change how every view looks, so these setters redraw; the selection
        // setters do not.
        notifyDataSetChanged();
    }

    public void setBorderResource(int res) {
        borderRes = res;
        notifyDataSetChanged();
    }

    public void setSelectedKey(String key) {
        selectedKey = key;
    }

    public void setSelectedValue(int value) {
        selectedValue = value;
    }

    /**
     * Shows the tints on another background kind.
     */
    public void setBase(WidgetBgItem bg) {
        // Keeps each item's tint but swaps key, fixed flag and drawable for bg's, so a tint list
        // built for one kind shows another; the highlight then compares tints.
        base = bg;
        for (int i = 0; i < items.size(); i++) {
            WidgetBgItem item = items.get(i);
            items.set(i, new WidgetBgItem(bg.key, item.value, bg.fixedStyle, bg.drawableRes));
        }
        notifyDataSetChanged();
    }

    public WidgetBgItem getEntry(int position) {
        return items.get(position);
    }

    /**
     * Linear search for the first match, or -1. In a tint list all items share one key.
     */
    public int indexOf(String key) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).key.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * First item with exactly this ARGB value, or -1; alpha counts, so 0x80FF0000 does not match
     * 0xFFFF0000.
     */
    public int indexOfValue(int value) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == value) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isHighlighted(WidgetBgItem item) {
        if (base != null) {
            // a tint list marks the tint in use
            return selectedValue != null && item.value == selectedValue;
        }
        // In the kinds list the highlight follows the key; a null selectedKey highlights nothing.
        return item.key.equals(selectedKey);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only ImageView convert views are reused; anything else gets a fresh ImageView.
        ImageView v = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(previewSize, previewSize));
        // E.g. a 96 px preview gets 9 px padding on each side.
        int pad = previewSize / 10;
        v.setPadding(pad, pad, pad, pad);
        v.setScaleType(ImageView.ScaleType.FIT_XY);

        WidgetBgItem item = items.get(position);
        // the tint of a background kind is the one chosen in the tint list
        int tint = base == null && selectedValue != null ? selectedValue : item.value;
        // mutate gives this preview its own drawable state, so the filter and alpha below do not
        // leak to other users of the same resource.
        Drawable d = parent.getResources().getDrawable(item.drawableRes).mutate();
        if (!item.fixedStyle) {
            // The filter colour is forced opaque and the tint's alpha goes to the drawable
            // instead: tint 0x80FF0000 gives filter 0xFFFF0000 and alpha 128. Fixed-style kinds
            // skip both.
            d.setColorFilter(tint | 0xFF000000, PorterDuff.Mode.SRC_ATOP);
            d.setAlpha(Color.alpha(tint));
        }
        v.setImageDrawable(d);
        // The border resource marks the selection; every other preview gets one fixed background
        // colour.
        if (isHighlighted(item)) {
            v.setBackgroundResource(borderRes);
        } else {
            v.setBackgroundColor(0xFF303030);
        }
        return v;
    }
}
