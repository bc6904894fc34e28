// Test-side shim: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its
// method signatures, and android-all 15 lacks it, so WallpaperManager could not load on SDK 35.
package android.app.wallpaper;

/**
 * Holds no members; loading only needs the type name to resolve.
 */
public final class WallpaperDescription {
}
