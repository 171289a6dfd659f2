/*
 * Callback that receives the path of the image tapped in a GalleryGridView.
 */
package com.pelmetix.lib.preference.widget;

public interface OnImageSelectListener
{
	void onImageSelected(final String path);
}
