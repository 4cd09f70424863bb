/*
 * Second listener passed to the warning dialog from SearchDomainCallback.pause; its click does
 * nothing.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class SearchDomainOkListener implements View.OnClickListener {
	final SearchDomainCallback owner;

	SearchDomainOkListener(SearchDomainCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {

	}
}
