package cn.belrotor.theme.manager;

/**
 * Resource management.
 */
public final class ManagerIds {

    /**
     * Aliases of generated view ids; the values change whenever R is regenerated, so never persist
     * them.
     */
    public static final int previewImage = R.id.preview_image;

    public static final int applyButton = R.id.apply_button;

    public static final int cancelButton = R.id.cancel_button;

    public static final int titleText = R.id.title_text;
}
