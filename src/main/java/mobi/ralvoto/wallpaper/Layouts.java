/*
 * Layout ids of the online wallpaper screen, each grid cell and each category list row.
 */
package mobi.ralvoto.wallpaper;

/**
 * Layouts of the online wallpaper screen, its grid cells and category rows.
 */
public final class Layouts {
	public static final int wallpaperOnline = R.layout.wallpaper_online;
	public static final int gridItem = R.layout.wallpaper_grid_item;
	public static final int categoryListItem = R.layout.wallpaper_category_item;
}
