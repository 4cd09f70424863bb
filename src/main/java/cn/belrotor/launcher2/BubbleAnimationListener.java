package cn.belrotor.launcher2;

import android.view.animation.Animation;

class BubbleAnimationListener implements Animation.AnimationListener{
	final BubbleTextView bubbleView;
	
	BubbleAnimationListener(BubbleTextView bubbleView){
		this.bubbleView = bubbleView;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Clears the folder and merge hover bits and bit 1024 when the animation ends; the view
		// state is refreshed only in edit mode.
		bubbleView.stateFlags &= ~BubbleTextView.FOLDER_HOVER;
		bubbleView.stateFlags &= ~BubbleTextView.MERGE_HOVER;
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
