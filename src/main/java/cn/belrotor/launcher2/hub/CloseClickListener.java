/*
 * Handles a dialog's close button by only setting the manager's canShowDialog flag back to true.
 */
package cn.belrotor.launcher2.hub;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final NoticeManager manager;
	CloseClickListener(NoticeManager manager) {
        this.manager = manager;
	}

	@Override
	public void onClick(View v) {
	    manager.canShowDialog = true;
	}
}
