/*
 * Chains a second fade once a first animation ends, and sets the workspace mode. With showAfterEnd
 * it goes full screen with no focused page. Otherwise it focuses the current page and leaves full
 * screen. Either way the view then takes focus.
 */
package cn.belrotor.launcher2;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class FadeInAnimationListener implements Animation.AnimationListener {

    final Launcher launcher;
    final View view;
    final AlphaAnimation animation;
    final boolean showAfterEnd;

    FadeInAnimationListener(Launcher self, View view, AlphaAnimation anim, boolean showAfterEnd) {
        launcher = self;
        this.view = view;
        animation = anim;
        this.showAfterEnd = showAfterEnd;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // NO OP
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // NO OP
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This starts the stored follow-up animation from the field, not the animation that just
        // ended, which the parameter of the same name refers to.
        view.startAnimation(this.animation);

        if (showAfterEnd) {
            launcher.workspace.setFullScreen(true);
            // A focused page of -1 means no page is focused while in full screen.
            launcher.workspace.setFocusedPage(-1);
        } else {
            launcher.workspace.setFocusedPage(launcher.currentPage);
            launcher.workspace.setFullScreen(false);
        }

        // The view is made focusable in both modes before requesting focus, since requestFocus has
        // no effect on a view that cannot take focus.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }


}
