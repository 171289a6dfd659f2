/*
 * Holds the app-wide list of color presets, parsed once from the color_presets string array when
 * the class initializes, kept in array order. A preset is reached by position, as RendererConfig's
 * random cycle does, or by name through a map. If two entries repeat a name, the later one
 * replaces the earlier in the map, but both stay in the list.
 */
package com.oblatia.wallpapers.fx.color.themes;

import android.content.Context;

import com.oblatia.wallpapers.fx.color.free.R;

import java.util.ArrayList;
import java.util.HashMap;

import tiny.lib.misc.AppContext;

public final class ColorPresets
{
	final private static ColorPresets INSTANCE = new ColorPresets();

	public static ColorPresets getInstance()
	{
		return INSTANCE;
	}


	private final HashMap<String, ColorPreset> presetsByName;
	private final ArrayList<ColorPreset> presets;

	private ColorPresets()
	{
		presetsByName = new HashMap<String, ColorPreset>();
		presets = new ArrayList<ColorPreset>();

		Context context = AppContext.getContext();

		// Empty array entries parse to null and are left out of both collections.
		for (String s : context.getResources().getStringArray(R.array.color_presets)) {
			final ColorPreset preset = ColorPreset.parse(context, s);
			if (preset != null) {
				presetsByName.put(preset.name, preset);
				presets.add(preset);
			}
		}
	}

	public final int size()
	{
		return presets.size();
	}

	public final ColorPreset get(int index)
	{
		return presets.get(index);
	}

	public final ColorPreset getByName(String name)
	{
		// A null name returns null without touching the map.
		return name == null ? null : presetsByName.get(name);
	}

	public final int indexOfName(String name)
	{
		final ColorPreset preset = getByName(name);
		// Returns the list position of the very object found by name, or -1 for an unknown or null
		// name.
		return preset == null ? -1 : presets.indexOf(preset);
	}

	public final String nameAt(int index)
	{
		final ColorPreset preset = get(index);
		return preset == null ? null : preset.name;
	}
}
