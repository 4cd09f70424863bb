/*
 * Constant drawable ids: three dialog-button styles and four segment positions.
 */
package cn.belrotor.ioslikeui;

/**
 * Background drawables of the dialog buttons and of the segments of a SegmentedRadioGroup.
 */
public class SegmentBackgrounds {
    public static final int positive = R.drawable.rating_button_positive;
    public static final int negative = R.drawable.rating_button_negative;
    public static final int neutral = R.drawable.rating_button_neutral;
    public static final int segmentFirst = R.drawable.segment_background;
    /**
     * All four segment positions share one drawable, so a segment looks the same wherever it sits
     * in the group.
     */
    public static final int segmentMiddle = R.drawable.segment_background;
    public static final int segmentLast = R.drawable.segment_background;
    public static final int segmentSingle = R.drawable.segment_background;
}
