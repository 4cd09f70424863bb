/*
 * Tracks the launcher's page-transition animation: start marks the launcher busy, and end marks
 * the transition done and idle, then clears both animated views.
 */
package cn.belrotor.launcher2;

import android.view.View;
import android.view.animation.Animation;

/**
 * The reverse flag is fixed at construction and decides whether the end handler shows the current
 * workspace page.
 */
class AnimationEndListener implements Animation.AnimationListener {
    final Launcher launcher;
    final View firstView;
    final View secondView;
    final boolean reverse;

    AnimationEndListener(Launcher launcher, View firstView, View secondView, boolean reverse) {
        this.launcher = launcher;
        this.firstView = firstView;
        this.secondView = secondView;
        this.reverse = reverse;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // While this flag is false, the launcher treats an animation as still running.
        launcher.animationIdle = false;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        launcher.transitionDone = true;
        launcher.animationIdle = true;
        // Clearing both views drops the finished animation so neither view keeps its end
        // transform.
        firstView.clearAnimation();
        secondView.clearAnimation();
        // Only forward transitions show the page, and only when page animation is turned on
        // globally.
        if (Launcher.sAnimatePages && !reverse) {
            launcher.workspace.showPage(launcher.currentPage);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
