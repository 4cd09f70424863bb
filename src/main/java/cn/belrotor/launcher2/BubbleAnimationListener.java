package cn.belrotor.launcher2;

import android.view.animation.Animation;

class BubbleAnimationListener implements Animation.AnimationListener{
	final BubbleTextView bubbleView;
	
	BubbleAnimationListener(BubbleTextView bubbleView){
		this.bubbleView = bubbleView;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Clears the state bits 16, 64 and 1024 when the animation ends; the view state is
		// refreshed only in edit mode.
		bubbleView.stateFlags &= ~16;
		bubbleView.stateFlags &= ~64;
		bubbleView.stateFlags &= ~1024;
		if(Launcher.isEditMode()){
			bubbleView.updateState(0);
		}
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
