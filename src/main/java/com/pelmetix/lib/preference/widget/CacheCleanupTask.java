/*
 * Deletes the thumbnail cache subdirectories left by other app versions, keeping the one named
 * after the current version. Each directory is walked depth-first, so its files are removed before
 * the directory itself.
 */
package com.pelmetix.lib.preference.widget;

import java.io.File;

import tiny.lib.misc.utils.StringUtils;

final class CacheCleanupTask implements Runnable
{
	final GalleryGridView gridView;

	CacheCleanupTask(final GalleryGridView g)
	{
		gridView = g;
	}

	@Override
	public final void run()
	{
		if (gridView.cacheDir.exists())
		{
			File[] children = gridView.cacheDir.listFiles();
			if (children != null)
			{
				// This is the name of the directory that is kept; for example, "42" when the
				// version code is 42.
				String currentVersionDirName = gridView.versionCacheDir.getName();
				// Skips the entries that are not directories
				for (File f : children)
				{
					// Only version directories are deleted; plain files are left untouched.
					if (!f.isDirectory())
						continue;
					String name = f.getName();
					if (StringUtils.isEmpty(name))
						continue;
					if (".".equals(name) || "..".equals(name))
						continue;
					if (currentVersionDirName.equals(name))
						continue;
					deleteRecursively(f);
				}
			}
		}
	}

	private void deleteRecursively(File f)
	{
		File[] children = f.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				String name = child.getName();
				if (StringUtils.isEmpty(name))
					continue;
				if (".".equals(name) || "..".equals(name))
					continue;
				if (child.isDirectory())
				{
					deleteRecursively(child);
				}
				else
				{
					child.delete();
				}
			}
			// A directory is removed only after its children, and only when it could be listed. If
			// a child delete fails, the directory stays non-empty, so this delete fails too.
			f.delete();
		}
	}
}
