/*
 * Adds a tab of preset color swatches to the color picker dialog, next to the custom picker. The
 * dialog view holds a ViewPager that gets a swatch grid tab and a custom tab. Binding marks the
 * current color, appending it to the swatches when it is not among them. Tapping a swatch sets and
 * commits that color straight away.
 */
package com.pelmetix.widgets.preference;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelmetix.lib.utils.AttributeReader;
import com.pelmetix.lib.utils.DisplayUtils;
import com.oblatia.wallpapers.fx.color.free.R;

import unnamed.BuildFlags;
import tiny.lib.misc.app.view.ViewPagerHeader;
import tiny.lib.misc.utils.ResourceUtils;
import unnamed.SwatchAdapter;
import unnamed.TabAdapter;

public class ColorPickerSwatchesPreference extends ColorPickerPreference implements AdapterView.OnItemClickListener {
    static {
        ResourceUtils.setDefaultString("tab_swatches", "Swatches");
        ResourceUtils.setDefaultString("tab_custom", "Custom");
    }

    int[] swatches;
    boolean highlightSelection;
    TabAdapter tabAdapter;
    LayoutInflater inflater;
    View swatchesView;
    View customView;
    SwatchAdapter swatchAdapter;
    GridView swatchesGrid;

    public ColorPickerSwatchesPreference(Context context, AttributeSet attr) {
        super(context, attr);
        // DialogPreference inflates the layout set here, not what getDialogLayoutResource returns
        setDialogLayoutResource(getDialogLayoutResource());
        AttributeReader reader = AttributeReader.from(context, attr);
        setSwatches(reader.intArray("entries"));
        highlightSelection = AttributeReader.from(context, attr).getBoolean("highlightSelection");
        setNegativeButtonText(android.R.string.cancel);
    }

    public final void setSwatches(int[] swatches) {
        if (swatches == null) swatches = new int[0];
        this.swatches = new int[swatches.length];
        for (int i = 0; i < swatches.length; i++) {
            // Forces full alpha, so 0x00ff0000 is stored as 0xffff0000 and matches opaque colors
            // from the picker. A null array becomes empty.
            this.swatches[i] = 0xff000000 | swatches[i];
        }
        // The adapter exists only after the dialog view is created, so earlier calls only store
        // the array.
        if (swatchAdapter != null) swatchAdapter.setColors(this.swatches);
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.preference_color_picker_swatches_dialog;
    }

    @Override
    protected View onCreateDialogView() {
        View view = super.onCreateDialogView();
        Context context = view.getContext();

        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        ViewPagerHeader header = (ViewPagerHeader) view.findViewById(R.id.header);

        tabAdapter = new TabAdapter(pager, header);
        inflater = LayoutInflater.from(context);

        customView = inflater.inflate(R.layout.preference_color_picker_dialog, null);
        swatchesView = inflater.inflate(R.layout.preference_color_picker_swatches, null);
        swatchesGrid = (GridView) swatchesView.findViewById(R.id.grid);
        // A tablet gets six columns and other screens four. refreshLayout applies the same rule.
        swatchesGrid.setNumColumns(DisplayUtils.isTablet(context) ? 6 : 4);
        // The single-choice item layout is used only when highlighting is requested and
        // BuildFlags.canUseChoiceMode allows it.
        swatchAdapter = new SwatchAdapter(context, swatches, highlightSelection && BuildFlags.canUseChoiceMode ? R.layout.preference_color_single_choice_grid_item : R.layout.preference_color_multi_choice_grid_item);
        swatchesGrid.setAdapter(swatchAdapter);
        swatchesGrid.setOnItemClickListener(this);

        tabAdapter.addTab(swatchesView, ResourceUtils.getCachedString("tab_swatches"));
        tabAdapter.addTab(customView, ResourceUtils.getCachedString("tab_custom"));

        pager.setAdapter(tabAdapter);
        return view;
    }

    @Override
    protected void onBindDialogView(View view) {
        // The base binding is applied to the custom picker page, not to the whole dialog view.
        super.onBindDialogView(customView);
        int color = getColor();

        int index;
        for (index = 0; index < swatches.length; index++) {
            if (color == swatches[index]) break;
        }

        // Current color is not among the swatches: append it as the last one
        if (index == swatches.length) {
            int[] newSwatches = new int[swatches.length + 1];
            newSwatches[swatches.length] = color;
            System.arraycopy(swatches, 0, newSwatches, 0, swatches.length);
            setSwatches(newSwatches);
        }

        // Both the adapter's checked item and the grid scroll position follow the current color.
        if (highlightSelection) {
            swatchAdapter.setChecked(index);
            swatchesGrid.setSelection(index);
        }
    }

    /**
     * Lays the swatch grid out again for the current screen, as after a configuration change.
     */
    public final void refreshLayout() {
        if (swatchesGrid != null) {
            swatchesGrid.setNumColumns(DisplayUtils.isTablet(getContext()) ? 6 : 4);
            swatchesGrid.requestLayout();
        }
        // Also notifies listeners of this preference, even when no dialog view exists.
        notifyChanged();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The grid's items are boxed Integer colors.
        setColor(((Integer) adapterView.getItemAtPosition(position)).intValue());
        // A tap commits the chosen swatch immediately.
        commitColor();
    }
}
