package cn.belrotor.theme.manager;

/**
 * Aliases of the theme manager's strings.
 */
public final class StringRes {

    /** The toast shown when a theme was changed. */
    public static final int a = R.string.theme_changed;

    public static final int defaultTitle = R.string.theme_manager_title;

    public static final int cannotUninstall = R.string.theme_cannot_uninstall;
}
