/*
 * List adapter for the weather mode picker, backed directly by the static
 * WeatherSettingsActivity.weatherModes list. Positions, item ids and indices are therefore all
 * list indices. nameAt and indexOfName map between names and positions. getView shows each mode by
 * its icon, reusing ColorPresetAdapter's holder and the preset item layout, with the check mark
 * hidden.
 */
package com.oblatia.wallpapers.fx.color.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblatia.preference.NamedListAdapter;
import com.oblatia.wallpapers.fx.color.themes.ColorPresetAdapter;
import com.oblatia.wallpapers.fx.color.free.R;

import tiny.lib.misc.utils.StringUtils;

final class WeatherModeAdapter extends BaseAdapter implements NamedListAdapter {
    final WeatherSettingsActivity activity;
    WeatherModeAdapter(WeatherSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object getItem(int i) {
        return getMode(i);
    }

    @Override
    public final String nameAt(int index) {
        return WeatherSettingsActivity.weatherModes.get(index).name;
    }

    /**
     * A linear scan that returns the first index whose name matches, or -1. For example, "none"
     * matches no mode and gives -1.
     */
    @Override
    public final int indexOfName(String name) {
        for (int i = 0; i < WeatherSettingsActivity.weatherModes.size(); i++) {
            if (StringUtils.equalsNullSafe(name,
                    WeatherSettingsActivity.weatherModes.get(i).name))
                return i;
        }
        return -1;
    }

    @Override
    public final int getCount() {
        return WeatherSettingsActivity.weatherModes.size();
    }

    public static WeatherMode getMode(int position) {
        return WeatherSettingsActivity.weatherModes.get(position);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ColorPresetAdapter.Holder h = (ColorPresetAdapter.Holder) ColorPresetAdapter.Holder.inflate(ColorPresetAdapter.Holder.class,
                convertView, parent.getContext(), parent, R.layout.preset_item);
        WeatherMode mode = getMode(position);
        // The label gets resource 0 instead of a name; the icon alone identifies the mode.
        ColorPresetAdapter.Holder.setTextResOrHide(h.label, 0);
        h.icon.setBackgroundResource(mode.iconRes);
        h.check.setVisibility(View.GONE);
        return h.itemView;
    }

}
