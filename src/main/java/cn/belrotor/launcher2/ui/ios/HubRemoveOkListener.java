/*
 * First listener handed to the warning dialog in LicenseCheckCallback.pause; it keeps that
 * callback as its owner.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class HubRemoveOkListener implements View.OnClickListener {
    final LicenseCheckCallback owner;

    HubRemoveOkListener(LicenseCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

    }

}
