/*
 * Clicking does nothing, so the dialog only closes and neither pendingDomain nor the saved domain
 * changes.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

/**
 * Cancel of the valid licence dialog: the saved domain stays.
 */
class ValidLicenseCancelListener implements View.OnClickListener {
    final SearchDomainCallback owner;

    ValidLicenseCancelListener(SearchDomainCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
    }
}
