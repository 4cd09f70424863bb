/*
 * A ToggleButton with one added listener slot, which the adapter points at the list container.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * The on/off switch of the iOS-like lists and dialogs.
 */
public class IosLikeToggleButton extends ToggleButton {
    private OnToggleChangedListener toggleListener;

    public IosLikeToggleButton(Context context) {
        super(context);
    }

    public IosLikeToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnToggleChangedListener(OnToggleChangedListener listener) {
        toggleListener = listener;
    }

    /**
     * A click flips the switch and tells the listener; setChecked alone tells nobody.
     */
    @Override
    public boolean performClick() {
        // super.performClick toggles the state first, so isChecked() already returns the new
        // value; with a null listener the flip changes only the button.
        boolean handled = super.performClick();
        if (toggleListener != null) {
            toggleListener.onToggleChanged(this, isChecked());
        }
        return handled;
    }
}
