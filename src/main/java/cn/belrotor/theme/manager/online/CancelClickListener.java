/*
 * On click, sets RESULT_CANCELED before finishing the list activity, so the activity that started
 * it receives a cancelled result.
 */
package cn.belrotor.theme.manager.online;

import android.app.Activity;
import android.view.View;

class CancelClickListener implements View.OnClickListener {

	final AppListActivity activity;

	CancelClickListener(final AppListActivity activity) {
		this.activity= activity;
	}

	public void onClick(View view) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
