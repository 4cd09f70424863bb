package cn.belrotor.ioslikeui.widget;

/**
 * Listener that a SegmentedPageGroup hands on to its pages.
 */
public interface OnSegmentedPageDataChangedListener {
}
