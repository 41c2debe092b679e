package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which SDK 35's android-all
 * lacks; this empty placeholder lets the shadow load. The shadow's own wallpaper bitmaps are used.
 */
public final class WallpaperDescription {
}
