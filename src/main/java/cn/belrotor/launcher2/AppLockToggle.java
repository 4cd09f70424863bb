/*
 * A switch whose state a tap never changes by itself; only setChecked, called by its owner, moves
 * it.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.util.AttributeSet;

import cn.belrotor.ioslikeui.IosLikeToggleButton;

/**
 * The app lock's on/off switch in ApplicationSelector. A tap does not flip it by itself: its
 * AppLockSwitchListener turns the lock off, or asks for the settings lock first to turn it on.
 */
public class AppLockToggle extends IosLikeToggleButton {
    public AppLockToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isLockEnabled() {
        return isChecked();
    }

    /**
     * Left empty so a click does not flip the switch; the click listener and
     * ApplicationSelector.onActivityResult set the state through setChecked.
     */
    @Override
    public void toggle() {
    }
}
