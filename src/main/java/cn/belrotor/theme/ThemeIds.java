/*
 * Holds three int constants that alias the small, medium and large icon-size string resource ids.
 */
package cn.belrotor.theme;

/**
 * Resource management.
 */
public final class ThemeIds {

	public static final int iconSizeSmall = R.string.icon_size_small;

	public static final int iconSizeMedium = R.string.icon_size_medium;

	public static final int iconSizeLarge = R.string.icon_size_large;
}
