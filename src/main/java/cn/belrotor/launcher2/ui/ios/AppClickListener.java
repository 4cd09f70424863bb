package cn.belrotor.launcher2.ui.ios;

import android.view.View;

import cn.belrotor.launcher2.recommend.AppHubManager;

import mobi.ralvoto.rating.CheckResult;

/**
 * Opens the page of the package named in the licence check's result, where its licence is got.
 */
class AppClickListener implements View.OnClickListener {
    final CheckResult app;
    final SearchDomainCallback owner;
    
    AppClickListener(final SearchDomainCallback owner, final CheckResult app) {
        this.owner = owner;
        this.app = app;
    }
    @Override
    public void onClick(View v) {
        // The owner's settings screen is passed as the context for the download.
        AppHubManager.install(owner.settings, app.packageName);
    }
}
