/*
 * Supplies grid cells for a list of image paths, each cell showing a thumbnail or a loading
 * caption. getView first looks for a bitmap in a map of weak references. On a miss it asks
 * AsyncImageLoader to read the thumb from the version cache directory when that file exists, and
 * otherwise to load it from the path. It records the path in pendingLoads so the load is requested
 * only once. onImageLoaded writes newly loaded thumbs to the cache file, caches the bitmap and
 * refreshes the grid, which calls getView again. recycleBitmaps frees the remaining bitmaps when
 * the view detaches.
 */
package com.pelmetix.lib.preference.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetix.lib.utils.AsyncImageLoader;
import com.pelmetix.lib.utils.CacheNames;
import com.pelmetix.lib.utils.ImageLoadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import tiny.lib.misc.utils.StringUtils;

import unnamed.LayoutParamsBuilder;
import unnamed.LinearLayoutBuilder;
import unnamed.Logger;

final class GalleryGridAdapter extends BaseAdapter implements ImageLoadListener
{
	final GalleryGridView gridView;
	/**
	 * Items follow the order of the array given to setPaths, and each item's position is also its
	 * id.
	 */
	private ArrayList paths;
	/**
	 * Maps a path to a weak reference to its bitmap, so entries do not keep bitmaps alive. A
	 * cleared reference counts as a miss and triggers a new load.
	 */
	private HashMap bitmapCache;
	/**
	 * Holds paths with a load in progress. onImageLoaded removes a path whether or not a bitmap
	 * arrived, so a failed load is tried again on the next getView.
	 */
	private HashSet pendingLoads;
	private Context context;

	public GalleryGridAdapter(final GalleryGridView gv, final Context ctx)
	{
		gridView = gv;
		context = ctx;
		paths = new ArrayList(20);
		bitmapCache = new HashMap();
		pendingLoads = new HashSet();
	}

	@Override
	public final int getCount()
	{
		return paths.size();
	}

	@Override
	public final Object getItem(int pos)
	{
		return getPath(pos);
	}

	public final String getPath(int pos)
	{
		return (String) paths.get(pos);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent)
	{
		GalleryGridHolder holder;
		if (convertView == null)
		{
			LinearLayout layout = new LinearLayout(context);
			layout.setGravity(Gravity.CENTER);
			// Sizes come from thumbWidth in pixels. For example, thumbWidth 180 gives a minimum
			// height of 164, which is 180 minus the 8-pixel padding at top and bottom.
			layout.setMinimumHeight(gridView.thumbWidth - 16);
			layout.setPadding(8, 8, 8, 8);
			
			// The image and the caption use the same weighted params; the holder shows only one of
			// them at a time.
			LinearLayoutBuilder lpWeighed = LayoutParamsBuilder.linearOf(LayoutParamsBuilder.MATCH_PARENT, gridView.thumbWidth - 16);
			lpWeighed.weighted();

			ImageView iv = new SelectableImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(iv,  lpWeighed.getLayoutParams());

			TextView caption = new TextView(context);
			caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			caption.setGravity(Gravity.CENTER);
			layout.addView(caption,  lpWeighed.getLayoutParams());
			
			holder = new GalleryGridHolder(this, layout);
			holder.imageView = iv;
			holder.captionView = caption;
		}
		else
		{
			holder = (GalleryGridHolder) GalleryGridHolder.from(convertView);
		}

		String path = getPath(position);
		if (!StringUtils.isEmpty(path))
		{
			Bitmap bitmap = null;
			WeakReference ref = (WeakReference) bitmapCache.get(path);
			if (ref != null)
			{
				bitmap = (Bitmap) ref.get();
			}
			if (bitmap == null)
			{
				// The cache file name is derived from the source path by CacheNames and lives in
				// the directory for the current app version.
				File f = new File(gridView.versionCacheDir, CacheNames.fileNameFor(path));
				if (f.exists())
				{
					if (!pendingLoads.contains(path))
					{
						pendingLoads.add(path);
						AsyncImageLoader.getInstance().loadCached(f.getAbsolutePath(), this, new ThumbLoadTag(this, path, f, true));
					}
				}
				else
				{
					if (!pendingLoads.contains(path))
					{
						pendingLoads.add(path);
						AsyncImageLoader.getInstance().load(path, this, new ThumbLoadTag(this, path, f, false));
					}
				}
			}
			// On a miss, bitmap is still null here, so the cell shows the loading text until
			// onImageLoaded refreshes the grid.
			holder.showBitmap(bitmap);
		}
		else
		{
			holder.showText("");
		}
		return holder.itemView;
	}

	public final void setPaths(String[] newPaths)
	{
		paths.clear();
		Collections.addAll(paths, newPaths);
		notifyDataSetInvalidated();
	}

	@Override
	public final void onImageLoaded(String path, Bitmap bitmap, Object state)
	{
		ThumbLoadTag tag = (ThumbLoadTag) state;

		if (bitmap != null)
		{
			// Thumbs read from the cache file are not written again. Others are stored as JPEG at
			// quality 80 so the next getView can read them from disk.
			if (!tag.fromDisk)
			{
				// Save to disk
				FileOutputStream fos = null;
				try
				{
					fos = new FileOutputStream(tag.file);
					if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos))
					{
						throw new RuntimeException("Can't compress thumb");
					}
					fos.close();
				}
				catch (Exception e)
				{
					Logger.error("Error saving thumb to cache", e);
					// On failure, the partly written file is deleted so a later getView does not
					// load it as a cached thumb.
					if (fos != null)
					{
						try
						{
							fos.close();
						}
						catch (Exception fe)
						{
						}
						tag.file.delete();
					}
				}
			}
			bitmapCache.put(tag.path, new WeakReference(bitmap));
			// Redraws the grid so visible cells call getView and pick up the new bitmap from
			// bitmapCache.
			notifyDataSetChanged();
		}
		pendingLoads.remove(tag.path);
	}

	public final void recycleBitmaps()
	{
		// A copy of the values, because clear() empties the live values view.
		Collection values = new ArrayList(bitmapCache.values());
		bitmapCache.clear();
		for (Iterator i = values.iterator(); i.hasNext();)
		{
			WeakReference ref = (WeakReference) i.next();
			if (ref != null)
			{
				Bitmap b = (Bitmap) ref.get();
				if (b != null && !b.isRecycled())
				{
					b.recycle();
				}
			}
		}
	}
}
