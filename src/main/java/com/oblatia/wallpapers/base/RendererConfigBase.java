package com.oblatia.wallpapers.base;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.oblatia.wallpapers.utils.RenderSettings;

import java.io.File;
import java.io.FileOutputStream;

import tiny.lib.misc.AppGlobals;
import tiny.lib.misc.utils.SettingsBase;
import tiny.lib.misc.utils.StringUtils;
import tiny.lib.sorm.PersistentObject;
import unnamed.Logger;
import unnamed.ScrollMode;

public abstract class RendererConfigBase extends PersistentObject {
		
	public boolean isRenderingPreview = false;
	
	/**
	 * Compared against the renderer's current config in reloadConfig; true forces a full reload of
	 * the config.
	 */
	public abstract boolean needsReload (RendererConfigBase old);
	
	public ScrollMode getUpdatePolicy () {
		return ScrollMode.Always;
	}
	
	/**
	 * allow attach default config
	 */
	public RendererConfigBase getBaseConfig () {
		// When this returns non-null, resolveConfig renders that config instead of this one.
		return null;
	}
	
	public void onBaseAttached (RendererConfigBase base) {
		
	}
	
	/**
	 * Only when originPath equals the string resource slotKey: the current wallpaper is saved
	 * again under the default name, and the slot's stored path is returned. Returns null
	 * otherwise, or when nothing could be saved.
	 */
	public static String getCachedPath (String originPath, int slot, int slotKey) {
		if(StringUtils.equalsNullSafe(originPath, AppGlobals.getString(slotKey))) {
			boolean exist = saveCurrentWallpaper(slot, null);
			if(exist) {
				return ((RenderSettings) AppGlobals.getService(RenderSettings.class)).getPrefs()
						.getStringOrDefault(slot, slotKey);
			}
		}
		
		return null;
	}
	
	public static boolean canTakeCurrentWallpaper () {
		boolean exist = false;
		try {
			final WallpaperManager wpm = WallpaperManager.getInstance(AppGlobals.getContext());
			
			// A non-null getWallpaperInfo means a live wallpaper is set, which has no static image
			// to take.
			if(wpm.getWallpaperInfo() == null && wpm.getFastDrawable() != null) {
				exist = true;
			}
		} catch (Throwable ex) {
			// Any failure, including a missing permission, is logged and reported as false.
			Logger.error("isCurrentWallpaperCanBeTaken error", ex);
		}
		
		return exist;
	}
	
	public static boolean saveCurrentWallpaper (int slot, String name) {
		boolean exist = false;
		Bitmap bitmap = null;
		final SettingsBase pref = ((RenderSettings) AppGlobals.getService(RenderSettings.class)).getPrefs();
		
		try {
			WallpaperManager wpm = WallpaperManager.getInstance(AppGlobals.getContext());
			Drawable cur = wpm.getFastDrawable();
			
			if(cur != null && wpm.getWallpaperInfo() == null) {
				
				Logger.debug("wallpaper size %sx%s", cur.getIntrinsicWidth(), cur.getIntrinsicHeight());
				
				final Rect out = new Rect(0, 0, cur.getIntrinsicWidth(), cur.getIntrinsicHeight());

				// A drawable with no intrinsic size reports -1, so createBitmap throws and the
				// catch returns false.
				bitmap = Bitmap.createBitmap(out.width(), out.height(), Bitmap.Config.ARGB_8888);

				Canvas c = new Canvas();
				c.setBitmap(bitmap);
				cur.setBounds(out);				 
				cur.draw(c);
								
				if(StringUtils.isEmpty(name)) {
					name = "cur_wp.jpg";
				}
				
				// A null or empty name falls back to "cur_wp.jpg", so repeated calls overwrite the
				// same file.
				final File out2 = AppGlobals.getContext().getFileStreamPath(name);
							
				FileOutputStream fout = new FileOutputStream(out2);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fout);
				fout.close();
				
				bitmap.recycle();
				bitmap = null;
				
				// Stored as a file URI so the slot holds the same form as other texture paths.
				pref.putString(slot, "file://" + out2.getAbsolutePath());
				exist = true;
			}
			
		} catch (Throwable ex) {
			Logger.error("getCurrentWallpaper error", ex);
		} finally {
			// Only reached with a live bitmap when an exception hit before the recycle above.
			if(bitmap != null) {
				bitmap.recycle();
			}
		}
		
		return exist;
	}
}
