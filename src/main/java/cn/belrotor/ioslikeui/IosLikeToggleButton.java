package cn.belrotor.ioslikeui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * The on/off switch of the iOS-like lists and dialogs.
 */
public class IosLikeToggleButton extends ToggleButton {

    public IosLikeToggleButton(Context context) {
        super(context);
    }

    public IosLikeToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
