/*
 * Chains the second phase of the entry animation: when the builder's scale-in ends, it starts the
 * builder's settle animation on the same root view. Together they pop the dialog from 30% to 105%
 * and back to 100%, 200 ms each, with the final scale kept by fill-after.
 */
package cn.belrotor.ioslikeui;

import android.view.animation.Animation;

class ShowAnimationListener implements Animation.AnimationListener {
    final IosLikeDialogBuilder builder;

    ShowAnimationListener(IosLikeDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        builder.fadeOutAnimation.reset();
        builder.fadeOutAnimation.setDuration(200);
        builder.fadeOutAnimation.setFillAfter(true);
        builder.dialog.rootView.startAnimation(builder.fadeOutAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
