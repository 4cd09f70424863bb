package cn.belrotor.ioslikeui;

/**
 * Attribute sets of the library's widgets.
 */
public class StyleableAttrs {
    /**
     * android:button, then the image that CenteredRadioImageButton draws at its centre (index 1).
     */
    public static final int[] RadioImageButton = R.styleable.RadioImageButton;
}
