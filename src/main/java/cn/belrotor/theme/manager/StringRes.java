/*
 * Maps the theme manager's text to short names; pass a field to getString or Toast.makeText to get
 * the localised text.
 */
package cn.belrotor.theme.manager;

/**
 * Aliases of the theme manager's strings.
 */
public final class StringRes {

    /** The toast shown when a theme was changed. */
    public static final int themeChanged = R.string.theme_changed;

    public static final int defaultTitle = R.string.theme_manager_title;

    public static final int cannotUninstall = R.string.theme_cannot_uninstall;

    // the online theme list and the download notification

    public static final int appListTitle = R.string.theme_list_title;

    public static final int defaultName = R.string.theme_unknown;

    /**
     * actionApply and actionDisabled are the two labels a theme row's action can show, apply or in
     * use.
     */
    public static final int actionApply = R.string.theme_apply;

    public static final int actionDisabled = R.string.theme_in_use;

    /**
     * baseThemeTitle and baseThemeSubtitle are the two lines shown for the base theme entry.
     */
    public static final int baseThemeTitle = R.string.theme_base_title;

    public static final int baseThemeSubtitle = R.string.theme_base_subtitle;

    /** The toast shown when the themes could not be loaded. */
    public static final int loadFailed = R.string.theme_load_failed;

    /**
     * The four refresh strings follow the header's states: tap, pull, release and refreshing.
     */
    public static final int tapToRefresh = R.string.theme_tap_to_refresh;

    public static final int pullToRefresh = R.string.theme_pull_to_refresh;

    public static final int releaseToRefresh = R.string.theme_release_to_refresh;

    public static final int refreshing = R.string.theme_refreshing;

    /**
     * The three download strings cover the notification while running, on failure and on
     * completion.
     */
    public static final int downloading = R.string.theme_downloading;

    public static final int downloadFailed = R.string.theme_download_failed;

    public static final int downloadComplete = R.string.theme_download_complete;
}
