/*
 * Lists the blend modes with the integer index kept in settings and in
 * RendererConfig.colorBlendMode. None has index -1 and is the only mode whose hasBlend is false.
 * The lookups below fall back to None instead of failing.
 */
package com.oblatia.wallpapers.fx.color.themes;

import tiny.lib.misc.utils.StringUtils;

public enum BlendMode
{
	None(-1),
	Color(0),
	Hue(1),
	Overlay(2),
	Glow(3),

	Phoenix(4),

	VividLight(5),
	PinLight(6),

	Normal(7)
	;

	public final int index;
	public final boolean hasBlend;

	BlendMode(int i)
	{
		index = i;
		hasBlend = i >= 0;
	}

	public static BlendMode fromIndex(int index)
	{
		// An index that no mode uses, such as 12, ends the loop and falls back to None.
		for (BlendMode it : values()) {
			if (it.index == index) {
				return it;
			}
		}

		return None;
	}

	public static BlendMode fromName(String mode)
	{
		BlendMode ret;

		if (StringUtils.isEmpty(mode)) {
			ret = None;
		} else {
			try {
				// The exact constant name is tried first. On failure, a case-insensitive match
				// runs, so "overlay" gives Overlay, and a name that still does not match gives
				// None.
				ret = valueOf(mode);
			}
			catch (IllegalArgumentException e) {
				ret = null;

				final String lowerMode = mode.toLowerCase();
				for(BlendMode it : values()) {
					if (lowerMode.equals(it.toString().toLowerCase())) {
						ret = it;
						break;
					}
				}

				if (ret == null) {
					ret = None;
				}
			}
		}

		return ret;
	}
}
