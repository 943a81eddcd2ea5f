// Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its method
// signatures, and android-all 15 lacks it, so WallpaperManager can't load without it. Nothing
// uses it on SDK 35.
package android.app.wallpaper;

/**
 * Needs no members, because only the type's presence matters when the class is loaded.
 */
public final class WallpaperDescription {
}
