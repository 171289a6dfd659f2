package com.oblatia.wallpapers.utils;

/**
 * Colour depth of an EGL config: red + green + blue bits, and alpha bits.
 */
public final class EglColorConfig {

	/**
	 * The sum over the three channels, so 8 bits each gives 24.
	 */
	public final int colorBits;
	public final int alphaBits;

	public EglColorConfig(int colorBits, int alphaBits) {
		this.colorBits = colorBits;
		this.alphaBits = alphaBits;
	}

	@Override
	public String toString() {
		return "color=" + colorBits + " alpha=" + alphaBits;
	}

}
