/*
 * Gives the theme manager's dimension resource ids short names; each field holds its R.dimen value
 * and must be resolved through Resources to get an actual size.
 */
package cn.belrotor.theme.manager;

/**
 * Aliases of the theme manager's dimensions.
 */
public final class DimenRes {

    public static final int gridSpacing = R.dimen.theme_grid_spacing;

    public static final int horizontalSpacing = R.dimen.theme_horizontal_spacing;

    public static final int verticalSpacing = R.dimen.theme_vertical_spacing;

    public static final int titleTextSize = R.dimen.theme_title_text_size;

    public static final int galleryPaddingTop = R.dimen.theme_gallery_padding_top;

    public static final int pageHeight = R.dimen.theme_page_height;

    public static final int dotRadius = R.dimen.theme_dot_radius;
}
