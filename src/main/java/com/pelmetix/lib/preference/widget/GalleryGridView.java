/*
 * A grid of image thumbnails that reports each tapped cell as a selected path. init sets the
 * column width from 90dp and creates a per-version cache directory under the app's cache
 * directory. It then attaches a GalleryGridAdapter and starts CacheCleanupTask to remove other
 * versions' directories. Paths passed to setImagePaths go straight to the adapter. Detaching from
 * the window recycles the adapter's cached bitmaps.
 */
package com.pelmetix.lib.preference.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelmetix.lib.utils.DisplayUtils;

import java.io.File;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.ResourceUtils;
import tiny.lib.misc.utils.TaskExecutor;

/**
 * GridView for use in Gallery
 */
public class GalleryGridView extends GridView implements AdapterView.OnItemClickListener
{
	private GalleryGridAdapter adapter;

	/**
	 * Thumb and column width in pixels, converted from 90dp; for example, 135 at 1.5 pixels per
	 * dp. The adapter sizes its cells from this value.
	 */
	int thumbWidth;

	/** Cached thumbnails data dir */
	File cacheDir;

	/** Currently used cache directory inside cacheDir */
	File versionCacheDir;

	/** Cleans up old cache directories */
	private Runnable cleanupTask = new CacheCleanupTask(this);

	private OnImageSelectListener itemClickListener;

	static
	{
		// Default text for the caption shown while a thumb loads, read by
		// GalleryGridHolder.showBitmap.
		ResourceUtils.setDefaultString("ggv_loading", "loading\u2026");
	}


	public GalleryGridView(Context context)
	{
		super(context);
		init(context);
	}

	public GalleryGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public GalleryGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		cacheDir = new File(App.getContext().getCacheDir(), "ggv-cache");
		int versionCode = 0;
		try
		{
			PackageInfo pi = App.getPackageManager().getPackageInfo(App.getPackageName(), 0);
			versionCode = pi.versionCode;
		}
		catch (Exception e)
		{
			// Ignore, we want to execute anyway
		}
		// For example, version code 42 gives ggv-cache/42. If the lookup fails, 0 is used and that
		// directory is still created.
		versionCacheDir = new File(cacheDir, Integer.toString(versionCode));
		versionCacheDir.mkdirs();

		Resources r = context.getResources();
		int targetThumbSize = 90;
		thumbWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, targetThumbSize, r.getDisplayMetrics());
		int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());
		setVerticalSpacing(spacing);
		setHorizontalSpacing(spacing);
		setColumnWidth(thumbWidth);
		setNumColumns(DisplayUtils.isTablet(App.getContext()) ? 4 : 3);

		adapter = new GalleryGridAdapter(this, context);
		setAdapter(adapter);
		setOnItemClickListener(this);
		setDrawingCacheEnabled(true);
		// Cleanup is submitted only after versionCacheDir is set, because the task keeps the
		// directory with that name.
		TaskExecutor.submit(cleanupTask);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		adapter.recycleBitmaps();
	}

	public final void setImagePaths(String[] paths)
	{
		this.adapter.setPaths(paths);
	}

	public final void setOnImageSelectListener(final OnImageSelectListener listener)
	{
		itemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		final OnImageSelectListener l = itemClickListener;
		if (l != null)
		{
			l.onImageSelected(adapter.getPath(position));
		}
	}
}
