/*
 * Called from performClick after the state has flipped, so checked is the new state.
 */
package cn.belrotor.ioslikeui;

/**
 * Told when the user flips an IosLikeToggleButton.
 */
public interface OnToggleChangedListener {
    void onToggleChanged(IosLikeToggleButton toggle, boolean checked);
}
