/*
 * View ids within the online wallpaper screen: the previewer and back button, the grid and list
 * tabs, the grid panel with its recent, featured, top and main grids, the category list, and the
 * top list's label and header.
 */
package mobi.ralvoto.wallpaper;

/**
 * Views of the online wallpaper screen (layout wallpaper_online).
 */
public final class ViewIds {
	public static final int previewer = R.id.previewer;
	public static final int backButton = R.id.backButton;
	public static final int gridTab = R.id.gridTab;
	public static final int listTab = R.id.listTab;
	public static final int gridPanel = R.id.gridPanel;
	public static final int recentGrid = R.id.recentGrid;
	public static final int featuredGrid = R.id.featuredGrid;
	public static final int topGrid = R.id.topGrid;
	public static final int wallpaperGrid = R.id.wallpaperGrid;
	public static final int categoryList = R.id.categoryList;
	public static final int topListLabel = R.id.topListLabel;
	public static final int topListHeader = R.id.topListHeader;
}
