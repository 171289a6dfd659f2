/*
 * Holds one grid cell's image view and caption view and shows one of them at a time. showBitmap
 * displays the image, or, when the bitmap is null, shows the "ggv_loading" string through
 * showText, which hides the image.
 */
package com.pelmetix.lib.preference.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tiny.lib.misc.app.ViewHolder;
import tiny.lib.misc.utils.ResourceUtils;

class GalleryGridHolder extends ViewHolder
{
	ImageView imageView;
	TextView captionView;
	final GalleryGridAdapter adapter;
		
	public final void showText(final String s)
	{
		imageView.setVisibility(View.GONE);
		captionView.setText(s);
		captionView.setVisibility(View.VISIBLE);
	}
	
	public final void showBitmap(final Bitmap b)
	{
		if (b == null)
		{
			showText(ResourceUtils.getCachedString("ggv_loading"));
		}
		else
		{
			captionView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(b);
		}
	}
	
	public GalleryGridHolder(GalleryGridAdapter adapter, View v)
	{
		super(v);
		this.adapter = adapter;
	}
}
