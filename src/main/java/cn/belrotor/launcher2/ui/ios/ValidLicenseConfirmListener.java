/*
 * Confirms the waiting licensed domain by passing pendingDomain to the picker's saveDomain, which
 * stores it and closes the picker.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

/**
 * The licence is valid and confirmed: the licensed domain that waited for it is saved.
 */
class ValidLicenseConfirmListener implements View.OnClickListener {
    final SearchDomainCallback owner;

    ValidLicenseConfirmListener(SearchDomainCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // owner.settings is the picker that set pendingDomain in its onItemClick.
        owner.settings.saveDomain(owner.settings.pendingDomain);
    }
}
