/*
 * Second listener handed to the warning dialog in LicenseCheckCallback.reset; it keeps that
 * callback as its owner.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class HubLicenseCancelListener implements View.OnClickListener {
    final LicenseCheckCallback owner;

    HubLicenseCancelListener(LicenseCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

    }

}
