package cn.belrotor.ioslikeui;

/**
 * Background drawables of the dialog buttons.
 */
public class SegmentBackgrounds {
    public static final int positive = R.drawable.rating_button_positive;
    public static final int negative = R.drawable.rating_button_negative;
    public static final int neutral = R.drawable.rating_button_neutral;
}
