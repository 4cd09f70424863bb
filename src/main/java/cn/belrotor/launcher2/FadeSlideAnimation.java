/*
 * Sets TaskView.slideOffset on every frame, and the view is redrawn from it. With barHeight 120,
 * direction 0 at time 0.5 gives 60, and direction 1 at time 0.25 gives 90. setParams must be
 * called before the animation starts; until then the offset stays 0.
 */
package cn.belrotor.launcher2;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides the task view's bar in (direction 0) or out (direction 1): the desktop that the task
 * view draws moves up by the bar's height, or back down, through TaskView.slideOffset.
 */
class FadeSlideAnimation extends Animation {
    final TaskView view;
    private int direction;
    private int barHeight;

    FadeSlideAnimation(TaskView view) {
        this.view = view;
    }

    void setParams(int direction, int barHeight) {
        this.direction = direction;
        this.barHeight = barHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Direction 0 grows from 0 to the bar's height, and any other direction shrinks from the
        // full height to 0.
        float shown = direction == 0 ? interpolatedTime : 1f - interpolatedTime;
        view.slideOffset = (int) (barHeight * shown);
        view.invalidate();
    }
}
