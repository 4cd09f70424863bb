package android.app.wallpaper;

/**
 * An SDK 36 class that Robolectric 4.18.1's WallpaperManager shadow names but SDK 35 lacks; with
 * it on the test classpath the shadow loads and records the wallpaper set. It holds nothing.
 */
public final class WallpaperDescription {
}
