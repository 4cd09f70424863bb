/*
 * Layout id of the wallpaper API test screen, as a constant.
 */
package mobi.ralvoto.wallpaper;

/**
 * Layout of the API test screen.
 */
public final class LayoutResourceIds {
	public static final int contentLayout = R.layout.wallpaper_api_test;
}
