/*
 * View ids of the wallpaper API test screen: four buttons for the category, wallpaper, file and
 * count calls, and two text views for status and count.
 */
package mobi.ralvoto.wallpaper;

/**
 * Views of the API test screen (layout wallpaper_api_test).
 */
public final class IdResourceIds {
	public static final int buttonCategory = R.id.buttonCategory;
	public static final int buttonWallpaper = R.id.buttonWallpaper;
	public static final int buttonFile = R.id.buttonFile;
	public static final int buttonCount = R.id.buttonCount;
	public static final int statusText = R.id.statusText;
	public static final int countText = R.id.countText;
}
