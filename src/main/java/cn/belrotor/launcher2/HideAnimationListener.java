/*
 * Animation listener that only acts when the task view's hide animation ends. The start and repeat
 * callbacks are left empty.
 */
package cn.belrotor.launcher2;

import android.view.animation.Animation;

/**
 * The task view has slid out: it lets go of what show() took, and its end action runs.
 */
class HideAnimationListener implements Animation.AnimationListener {
    final TaskView view;

    HideAnimationListener(TaskView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // recycle() clears endAction, so it is taken first
        Runnable endAction = view.endAction;
        view.recycle();
        if (endAction != null) {
            // Posting instead of running at once makes the end action run after this animation
            // callback returns, as a later message on the view's queue.
            view.post(endAction);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
