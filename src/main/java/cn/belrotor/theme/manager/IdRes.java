/*
 * Collects the view ids of the theme manager's layouts under short names for findViewById. Each
 * field equals its R.id value, so it changes whenever R is regenerated and must not be stored.
 */
package cn.belrotor.theme.manager;

/**
 * Aliases of the view ids that the theme manager's layouts give.
 */
public final class IdRes {

    /**
     * A view looked up with one of these aliases must come from a layout that declares that id.
     */
    public static final int galleryContainer = R.id.gallery_container;

    public static final int divideLayout = R.id.divide_layout;

    public static final int applyButton = R.id.apply_button;

    public static final int deleteButton = R.id.delete_button;

    public static final int navigationLayout = R.id.navigation_layout;

    public static final int gridView = R.id.grid_view;

    public static final int galleryView = R.id.gallery_view;

    public static final int previewThumbnail = R.id.preview_thumbnail;

    public static final int previewHighlight = R.id.preview_highlight;

    public static final int previewTitle = R.id.preview_title;

    /**
     * themeGallery and previewGallery are ids distinct from galleryView, so a lookup with one
     * never finds the others.
     */
    public static final int themeGallery = R.id.theme_gallery;

    public static final int previewGallery = R.id.preview_gallery;

    public static final int themeThumbnail = R.id.theme_thumbnail;

    public static final int themeSelectedIcon = R.id.theme_selected_icon;

    public static final int themeTitle = R.id.theme_title;

    public static final int wallpaperGallery = R.id.wallpaper_gallery;

    public static final int setWallpaperButton = R.id.set_wallpaper_button;

    public static final int wallpaperPreview = R.id.wallpaper_preview;

    /**
     * The share icons and labels pair up by suffix: web, email, blog and qq each have one of both.
     */
    public static final int shareWebIcon = R.id.share_web_icon;

    public static final int shareEmailIcon = R.id.share_email_icon;

    public static final int shareBlogIcon = R.id.share_blog_icon;

    public static final int shareQqIcon = R.id.share_qq_icon;

    public static final int shareWebLabel = R.id.share_web_label;

    public static final int shareEmailLabel = R.id.share_email_label;

    public static final int shareBlogLabel = R.id.share_blog_label;

    public static final int shareQqLabel = R.id.share_qq_label;

    // the online theme list, its pull-to-refresh header and the download notification

    public static final int appList = R.id.theme_app_list;

    /**
     * confirmButton, cancelButton and title alias R ids without a theme prefix, unlike appList
     * just above.
     */
    public static final int confirmButton = R.id.confirm_button;

    public static final int cancelButton = R.id.cancel_button;

    public static final int title = R.id.title;

    /**
     * appIcon, appTitle, appSubtitle and appAction are the row views of the online list, whose row
     * layout is LayoutRes.appListItem.
     */
    public static final int appIcon = R.id.app_icon;

    public static final int appTitle = R.id.app_title;

    public static final int appSubtitle = R.id.app_subtitle;

    public static final int appAction = R.id.app_action;

    /**
     * The four refresh ids are the views of the header inflated from
     * LayoutRes.pullToRefreshHeader.
     */
    public static final int refreshStatus = R.id.refresh_status;

    public static final int refreshArrow = R.id.refresh_arrow;

    public static final int refreshProgress = R.id.refresh_progress;

    public static final int refreshLastUpdated = R.id.refresh_last_updated;

    /**
     * The three notification ids belong to LayoutRes.downloadNotification.
     */
    public static final int notificationIcon = R.id.notification_icon;

    public static final int notificationText = R.id.notification_text;

    public static final int notificationProgress = R.id.notification_progress;
}
