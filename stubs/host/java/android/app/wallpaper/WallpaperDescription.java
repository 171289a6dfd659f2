// Stand-in for the Android 16 class android.app.wallpaper.WallpaperDescription, absent from android-all 15:
// Robolectric 4.18's ShadowWallpaperManager names it in its fields and methods, so without it
// WallpaperManager cannot be loaded under SDK 35. Nothing here creates one.
package android.app.wallpaper;

/**
 * Empty here, unlike the platform class, which describes a wallpaper's component and content.
 */
public final class WallpaperDescription {
}
