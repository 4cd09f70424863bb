/*
 * Click listener whose handler does nothing, so a click on its view has no effect.
 */
package cn.belrotor.launcher2.hub;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
	final PushMsgActivity activity;

	EmptyClickListener(PushMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// do nothing
	}
}
