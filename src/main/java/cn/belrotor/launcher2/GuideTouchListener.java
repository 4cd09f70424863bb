/*
 * Touch listener for guide views that plays a press animation on touch-down and a release
 * animation on touch-up, without consuming the event.
 */
package cn.belrotor.launcher2;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

class GuideTouchListener implements View.OnTouchListener {
	private final AlphaAnimation pressAnimation;
	private final AlphaAnimation releaseAnimation;

	final GuidedFollower follower;
	final AlphaAnimation downAnimation;
	final AlphaAnimation upAnimation;
	
	GuideTouchListener(GuidedFollower follower, AlphaAnimation down, AlphaAnimation up) {
        this.follower = follower;
        this.downAnimation = down;
        this.upAnimation = up;
        pressAnimation = down;
        releaseAnimation = up;
    }
	
	public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                v.startAnimation(pressAnimation);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A repeat count of 1 makes the release animation play twice in total.
                releaseAnimation.setRepeatCount(1);
                v.startAnimation(releaseAnimation);
                break;
            }
        }
        // Returning false leaves the event to the view, so its click handling still runs.
        return false;
    }
}
