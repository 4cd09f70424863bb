/*
 * Names the theme manager's layout resources for inflation. Each field is its R.layout value, so
 * it holds only within one build and must not be persisted.
 */
package cn.belrotor.theme.manager;

/**
 * Aliases of the theme manager's layouts.
 */
public final class LayoutRes {

    public static final int themeManager = R.layout.theme_manager;

    public static final int galleryHeader = R.layout.gallery_header;

    public static final int galleryItem = R.layout.gallery_item;

    public static final int previewGridItem = R.layout.preview_grid_item;

    public static final int themeSelect = R.layout.theme_select;

    public static final int themeGalleryItem = R.layout.theme_gallery_item;

    public static final int previewGalleryItem = R.layout.preview_gallery_item;

    public static final int wallpaperChooser = R.layout.wallpaper_chooser;

    public static final int wallpaperItem = R.layout.wallpaper_item;

    public static final int changedIconSize = R.layout.changed_icon_size;

    /**
     * appList shares its name with IdRes.appList but is a layout id, not a view id; the two
     * classes keep the two kinds apart.
     */
    public static final int appList = R.layout.theme_app_list;

    public static final int appListItem = R.layout.theme_app_list_item;

    public static final int pullToRefreshHeader = R.layout.theme_refresh_header;

    public static final int downloadNotification = R.layout.theme_download_notification;
}
