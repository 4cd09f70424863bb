/*
 * A LinearLayout that forwards any touch its children leave unhandled to one chosen view, so the
 * whole container acts as a touch area for that view.
 */
package cn.belrotor.launcher2.garden;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutWithDefaultTouchRecepient extends LinearLayout {
    private View defaultTouchRecepient;
    private final Rect hitRect = new Rect();

    public LinearLayoutWithDefaultTouchRecepient(Context context) {
        super(context);
    }

    public LinearLayoutWithDefaultTouchRecepient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultTouchRecepient(View defaultTouchRecepientView) {
        defaultTouchRecepient = defaultTouchRecepientView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (defaultTouchRecepient == null) {
            return super.dispatchTouchEvent(ev);
        }
        if (super.dispatchTouchEvent(ev)) return true;
        // Offsetting an empty rect into the recipient's coordinates yields only the shift; with
        // the recipient at (40, 200), the container point (100, 300) becomes (60, 100).
        hitRect.set(0,0,0,0);
        offsetRectIntoDescendantCoords(defaultTouchRecepient, hitRect);
        ev.setLocation(ev.getX() + hitRect.left, ev.getY() + hitRect.top);
        return defaultTouchRecepient.dispatchTouchEvent(ev);
    }
}
