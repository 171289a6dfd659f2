/*
 * Describes one color look (brightness, contrast, saturation and an optional blend) and moves it
 * between three places: a compact preset string from resources, the settings screen, and a
 * RendererConfig. parse builds the presets that ColorPresets holds, readFromPreferences captures
 * what the screen currently shows, writeToPreferences fills the screen from a preset, and applyTo
 * copies the values into a renderer config. Whether blending is on is either stored explicitly,
 * for presets read from the screen, or taken from whether the blend mode has a blend.
 */
package com.oblatia.wallpapers.fx.color.themes;

import android.content.Context;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.oblatia.wallpapers.fx.color.free.R;
import com.pelmetix.lib.preference.IntListPreference;
import com.pelmetix.lib.preference.SliderPreference;
import com.pelmetix.widgets.preference.ColorPickerPreference;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.utils.StringUtils;

public final class ColorPreset
{
	public String name;
	public int nameResId;
	public int thumbnailResId;

	public float brightness;
	public float contrast;
	public float saturation;
	/**
	 * blendEnabledSet is true only for presets built by readFromPreferences. For any other preset,
	 * blendEnabled is ignored and blendMode.hasBlend decides.
	 */
	private boolean blendEnabled;
	private boolean blendEnabledSet;
	public BlendMode blendMode = BlendMode.None;
	public int blendColor;
	public float blendColorOpacity;

	private ColorPreset()
	{
	}

	/**
	 * Looks up the string and drawable resources named "color_preset_" + name, so name "warm" uses
	 * color_preset_warm for both. getIdentifier yields 0 when a resource is absent.
	 */
	private ColorPreset loadResourceIds(Context context)
	{
		final String packageName = context.getPackageName();
		nameResId = context.getResources()
				.getIdentifier("color_preset_" + name, "string", packageName);
		thumbnailResId = context.getResources()
				.getIdentifier("color_preset_" + name, "drawable", packageName);
		return this;
	}

	/**
	 * Clamps the parsed value to [min, 1]: "1.7" gives 1.0, and "-3" with min -1 gives -1.
	 * Non-numeric text throws NumberFormatException.
	 */
	private static float parseClamped(String b, float min)
	{
		return Math.min(1.0f, Math.max(min, Float.parseFloat(b)));
	}

	/**
	 * The format is the name, then optionally '|' and comma-separated key:value pairs, e.g.
	 * "warm|b:0.2, blend:Overlay, blendOpacity:0.5". Keys left out stay 0, and the mode stays
	 * None. Empty input returns null.
	 */
	public static ColorPreset parse(Context context, String str)
	{
		if (StringUtils.isEmpty(str)) {
			return null;
		}

		final ColorPreset preset = new ColorPreset();

		// The limit of 2 splits only at the first '|', so the name ends there and everything after
		// it is treated as properties.
		final String[] part = str.split("\\|", 2);
		preset.name = part[0];

		if (part.length < 2) {
			return preset.loadResourceIds(context);
		}

		final String props = part[1];
		for (String kv : props.split(",")) {
			kv = kv.trim();
			final int delimiter = kv.indexOf(':');
			// A pair with no colon, or one starting with a colon, is skipped silently, while a
			// well-formed pair with an unknown key throws.
			if (delimiter > 0) {
				final String k = kv.substring(0, delimiter).trim();
				final String v = kv.substring(delimiter + 1).trim();

				if ("b".equals(k)) {
					preset.brightness = parseClamped(v, -1f);
				} else if ("c".equals(k)) {
					preset.contrast = parseClamped(v, -1f);
				} else if ("s".equals(k)) {
					preset.saturation = parseClamped(v, -1f);
				} else if ("blend".equals(k)) {
					preset.blendMode = BlendMode.fromName(v);
				} else if ("blendColor".equals(k)) {
					// Color.parseColor accepts forms such as "#rrggbb" and throws
					// IllegalArgumentException on text it does not recognise.
					preset.blendColor = Color.parseColor(v);
				} else if ("blendOpacity".equals(k)) {
					preset.blendColorOpacity = parseClamped(v, 0f);
				} else {
					throw new RuntimeException("ColorPreset unknown property '" + k + "'");
				}
			}
		}

		return preset.loadResourceIds(context);
	}

	private static Object findPreference(PreferenceScreen res, Context context, int resId)
	{
		return res.findPreference(context.getString(resId));
	}

	/**
	 * The slider fractions are written as whole percents, truncated toward zero: 0.255 becomes 25.
	 */
	public final void writeToPreferences(PreferenceActivity activity)
	{
		final PreferenceScreen res = activity.getPreferenceScreen();
		final Context context = AppContext.getContext();

		((SliderPreference)findPreference(res, context, R.string.cfg_brightness)).setValue((int)(100 * brightness));
		((SliderPreference)findPreference(res, context, R.string.cfg_contrast)).setValue((int)(100 * contrast));
		((SliderPreference)findPreference(res, context, R.string.cfg_saturation)).setValue((int)(100 * saturation));

		final CheckBoxPreference pEnabled = (CheckBoxPreference)findPreference(res, context, R.string.cfg_blend_enabled);
		// A preset without an explicit flag checks the box exactly when its mode has a blend.
		if (blendEnabledSet) {
			pEnabled.setChecked(blendEnabled);
		} else {
			pEnabled.setChecked(blendMode.hasBlend);
		}

		// A parsed preset with mode None only unchecks the box. It leaves the blend mode, color
		// and opacity widgets showing whatever they held before.
		if (blendMode.hasBlend || blendEnabledSet) {
			((IntListPreference)findPreference(res, context, R.string.cfg_blend_mode)).setValue(blendMode.index);
			((ColorPickerPreference)findPreference(res, context, R.string.cfg_blend_color)).setColor(blendColor);
			((SliderPreference)findPreference(res, context, R.string.cfg_blend_opacity)).setValue((int)(100 * blendColorOpacity));
		}
	}

	public final void applyTo(RendererConfig cfg)
	{
		cfg.brightness = brightness;
		cfg.contrast = contrast;
		cfg.saturation = saturation;
		// As in writeToPreferences, a preset read from the screen keeps its checkbox; others follow
		// the mode.
		cfg.colorBlendEnabled = blendEnabledSet ? blendEnabled : blendMode.hasBlend;
		cfg.colorBlendMode = blendMode.index;
		cfg.blendColor = blendColor;
		cfg.blendColorOpacity = blendColorOpacity;
	}

	/**
	 * Reverses writeToPreferences: each percent is divided by 100, so 25 gives 0.25. With no
	 * activity or no screen, the result is an empty preset with zero values, mode None, no name,
	 * and blending derived from the mode.
	 */
	public static ColorPreset readFromPreferences(PreferenceActivity activity)
	{
		final PreferenceScreen res = activity == null? null : activity.getPreferenceScreen();
		final ColorPreset preset = new ColorPreset();

		if (res != null) {
			final Context context = AppContext.getContext();

			preset.brightness = ((SliderPreference)findPreference(res, context, R.string.cfg_brightness)).getValue() / 100f;
			preset.contrast = ((SliderPreference)findPreference(res, context, R.string.cfg_contrast)).getValue() / 100f;
			preset.saturation = ((SliderPreference)findPreference(res, context, R.string.cfg_saturation)).getValue() / 100f;

			preset.blendEnabledSet = true;
			preset.blendEnabled = ((CheckBoxPreference)findPreference(res, context, R.string.cfg_blend_enabled)).isChecked();
			// A list value that matches no mode index maps to None.
			preset.blendMode = BlendMode.fromIndex(((IntListPreference)findPreference(res, context, R.string.cfg_blend_mode)).getValue());
			preset.blendColor = ((ColorPickerPreference)findPreference(res, context, R.string.cfg_blend_color)).getColor();
			preset.blendColorOpacity = ((SliderPreference)findPreference(res, context, R.string.cfg_blend_opacity)).getValue() / 100f;
		}

		return preset;
	}
}
