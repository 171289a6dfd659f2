package com.pelmetix.lib.preference.widget;

import java.io.File;

final class ThumbLoadTag
{
	final GalleryGridAdapter owner;
	final String path;
	final File file;
	/**
	 * If true, then thumb was loaded from disk
	 */
	final boolean fromDisk;

	ThumbLoadTag(GalleryGridAdapter o, String p, File f, boolean from)
	{
		owner = o;
		path = p;
		file = f;
		fromDisk = from;
	}
}
