/*
 * Texture slots; ColorRenderer passes an ordinal as the texture index.
 */
package com.oblatia.wallpapers.fx.color.app;

enum TextureSlot {
	TEXTURE_BG, TEXTURE_LOCATION, TEXTURE_DIGITS
}
