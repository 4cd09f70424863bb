/*
 * String ids for the licence check around saving: the invalid-licence dialog's title, message and
 * button, the valid message, and the save success and failure notices.
 */
package mobi.ralvoto.wallpaper;

/**
 * Texts of the licence check before a wallpaper is saved (NetworkErrorCallback).
 */
public final class StringResourceIds {
	public static final int invalidTitle = R.string.wallpaper_invalid_title;
	public static final int invalidMessage = R.string.wallpaper_invalid_message;
	public static final int invalidButton = R.string.wallpaper_invalid_button;
	public static final int validMessage = R.string.wallpaper_valid_message;
	public static final int saveSucceeded = R.string.wallpaper_save_success;
	public static final int saveFailed = R.string.wallpaper_save_failure;
}
