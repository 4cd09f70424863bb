/*
 * Holds colour resource ids that callers resolve through Resources to get the actual colour
 * values.
 */
package cn.belrotor.theme.manager;

/**
 * Resource management.
 */
public final class ManagerColors {

    /**
     * Aliases of the colours that the preview pages and the theme grid are drawn in; the values
     * change whenever R is regenerated, so never persist them.
     */
    public static final int previewImage = R.color.preview_image;

    /**
     * applyButton here is a colour, unlike IdRes.applyButton, which is a view id.
     */
    public static final int applyButton = R.color.apply_button;

    public static final int cancelButton = R.color.cancel_button;

    public static final int titleText = R.color.title_text;
}
