/*
 * Lists the crop modes, each carrying a drawable resource id. fromOrdinal turns a stored ordinal
 * back into a mode, and an unmatched ordinal such as 7 or -1 yields Universal.
 */
package com.oblatia.wallpapers.utils;

import com.oblatia.wallpapers.fx.color.free.R;

public enum CropMode {
	Universal(R.drawable.crop_universal), Portrait(R.drawable.crop_portrait), Landscape(R.drawable.crop_landscape),
	Custom(R.drawable.crop_custom);
	
	public final int value;
	
	CropMode(int value)
	{
		this.value = value;
	}

	public static CropMode fromOrdinal(int ordinal) {
		for (CropMode mode : values()) {
			if (mode.ordinal() == ordinal)
				return mode;
		}
		//by default we return universal mode :)
		return Universal;
	}


}
