/*
 * String ids used by the online wallpaper screen: titles for the current, favourite and recent
 * lists, the network error dialog's title and message, and the notices after setting a wallpaper.
 */
package mobi.ralvoto.wallpaper;

/**
 * Texts of the online wallpaper screen and its loader.
 */
public final class StringRes {
	public static final int title_current = R.string.wallpaper_title_current;
	public static final int title_favorite = R.string.wallpaper_title_favorite;
	public static final int title_recent = R.string.wallpaper_title_recent;
	public static final int networkErrorTitle = R.string.wallpaper_network_error_title;
	public static final int networkErrorMessage = R.string.wallpaper_network_error_message;
	public static final int setWallpaperSucceeded = R.string.wallpaper_set_success;
	public static final int setWallpaperFailed = R.string.wallpaper_set_failure;
}
