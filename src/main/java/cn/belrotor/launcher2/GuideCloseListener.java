/*
 * Closes the guide by finishing its GuidedFollower on any click.
 */
package cn.belrotor.launcher2;

import android.view.View;

class GuideCloseListener implements View.OnClickListener {
	final GuidedFollower follower;
	
	GuideCloseListener(GuidedFollower follower) {
        this.follower = follower;
    }
	
	public void onClick(View v) {
		follower.finish();
	}

}
