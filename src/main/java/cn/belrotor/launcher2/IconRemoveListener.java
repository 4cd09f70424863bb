/*
 * Listener for a closed task bar icon's scale-out. The start callback marks the bar busy, and the
 * end callback takes the view out of the bar, unlinks it from its item and clears the mark.
 */
package cn.belrotor.launcher2;

import android.view.animation.Animation;

/**
 * An icon closed in the task bar has scaled out: it leaves the bar, and its item forgets it.
 * While it scales, the bar's state is 1, so a tap does not remove another.
 */
class IconRemoveListener implements Animation.AnimationListener {
    final TaskbarLayout taskbar;
    final BubbleTextView view;

    IconRemoveListener(TaskbarLayout taskbar, BubbleTextView view) {
        this.taskbar = taskbar;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        taskbar.state = 1;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setDrawingCacheEnabled(false);
        taskbar.removeItemView(view);
        ((ItemInfo) view.getTag()).removeAttachedView(view);
        // State goes back to 0 only after the view and its link to the item are gone. A layout
        // pass then closes the gap the icon left.
        taskbar.state = 0;
        taskbar.requestLayout();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
