/*
 * First listener passed to the warning dialog from SearchDomainCallback.reset; clicking it does
 * nothing.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class SearchDomainCancelListener implements View.OnClickListener {
	final SearchDomainCallback owner;

	SearchDomainCancelListener(SearchDomainCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {

	}
}
