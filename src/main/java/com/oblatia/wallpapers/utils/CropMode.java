package com.oblatia.wallpapers.utils;

import unnamed.HandleTextures;

/**
 * Each mode carries the matching texture crop constant.
 */
public enum CropMode {
	Universal(HandleTextures.cropUniversal), Portrait(HandleTextures.cropPortrait), Landscape(HandleTextures.cropLandscape),
	Custom(HandleTextures.cropCustom);
	
	public final int value;
	
	CropMode(int value)
	{
		this.value = value;
	}

	/**
	 * Looks up by position, so reordering the constants changes how stored values map.
	 */
	public static CropMode fromOrdinal(int natural) {
		for (CropMode mode : values()) {
			if (mode.ordinal() == natural)
				return mode;
		}
		//by default we return universal mode :)
		return Universal;
	}


}
