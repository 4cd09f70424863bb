/*
 * Second stage of DialogBuilder's entrance: when the grow animation ends, it restarts the shared
 * dismissAnimation on the same content view, scaling from 1.05 to 1 over 200 ms and keeping the
 * final size.
 */
package mobi.ralvoto.dialog2;

import android.view.animation.Animation;

class EnterAnimationListener implements Animation.AnimationListener {
	final DialogBuilder builder;

	EnterAnimationListener(DialogBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {

		DialogBuilder.dismissAnimation.reset();
		DialogBuilder.dismissAnimation.setDuration(200);
		DialogBuilder.dismissAnimation.setFillAfter(true);

		builder.dialog.contentView.startAnimation(DialogBuilder.dismissAnimation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}
}
