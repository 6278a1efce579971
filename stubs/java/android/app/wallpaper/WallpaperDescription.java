// Stand-in for the platform's android.app.wallpaper.WallpaperDescription (API 36), which
// android-all 35 lacks: Robolectric's WallpaperManager shadow names it in its fields and methods,
// so without it WallpaperManager can't load. Nothing of it is used.
package android.app.wallpaper;

public final class WallpaperDescription {
}
