/*
 * Click handler that asks AppHubManager to install the package named in the stored CheckResult,
 * passing along the settingsActivity held by the owning LicenseCheckCallback.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

import cn.belrotor.launcher2.recommend.AppHubManager;
import mobi.ralvoto.rating.CheckResult;

class AppShortcutClickListener implements View.OnClickListener {
    final LicenseCheckCallback owner;
    final CheckResult info;

    AppShortcutClickListener(LicenseCheckCallback owner, CheckResult info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        AppHubManager.install(owner.settingsActivity, info.packageName);
    }
}
