/*
 * Second listener passed to the warning dialog from SearchDomainCallback.reset; its click handler
 * is empty.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class SearchDomainDismissListener implements View.OnClickListener {
	final SearchDomainCallback owner;

	SearchDomainDismissListener(SearchDomainCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {

	}
}
