/*
 * Hosts an app widget and watches touches for a long press. A down event posts a
 * WidgetLongPressChecker after the system long-press timeout, and an up, a cancel or
 * cancelLongPress removes it. While pendingLongPress is set, the next intercepted event is taken
 * from the widget's children and the flag is cleared. A failed widget shows the inflated
 * appwidget_error layout.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import mobi.ralvoto.launcher6i.R;

public class LauncherAppWidgetHostView extends AppWidgetHostView {
    private LayoutInflater layoutInflater;
    /**
     * Delayed check that triggers the long press on the widget.
     */
    private WidgetLongPressChecker longPressChecker;
    boolean pendingLongPress;

    public LauncherAppWidgetHostView(Context context) {
        super(context);
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected View getErrorView() {
        return this.layoutInflater.inflate(R.layout.appwidget_error, this, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        // Returning true here sends the rest of the gesture to this view's onTouchEvent instead of
        // the widget's children.
        if (pendingLongPress) {
            pendingLongPress = false;
            intercept = true;
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startLongPressCheck();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pendingLongPress = false;
                    if (longPressChecker != null) {
                        removeCallbacks(longPressChecker);
                    }
                    break;
            }
        }
        return intercept;
    }

    private void startLongPressCheck() {
        pendingLongPress = false;
        // One checker is created lazily and reused for every down event, so removeCallbacks on
        // that same object drops any pending post.
        if (longPressChecker == null) {
            longPressChecker = new WidgetLongPressChecker(this);
        }
        longPressChecker.saveAttachCount();
        postDelayed(longPressChecker, ViewConfiguration.getLongPressTimeout());
    }

    /** Widens View's protected count to this package, for WidgetLongPressChecker. */
    @Override
    protected int getWindowAttachCount() {
        return super.getWindowAttachCount();
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        pendingLongPress = false;
        if (longPressChecker != null) {
            removeCallbacks(longPressChecker);
        }
    }
    
}
