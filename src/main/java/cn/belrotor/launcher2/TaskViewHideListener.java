package cn.belrotor.launcher2;

import android.view.animation.Animation;

/**
 * The snapshot has slid back into its place: its animation ends there.
 */
class TaskViewHideListener implements Animation.AnimationListener {
    final TaskView view;

    TaskViewHideListener(TaskView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.desktopSnapShot.clearAnimation();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
