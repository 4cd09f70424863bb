package cn.belrotor.launcher2.ui.ios;

import android.view.View;

import cn.belrotor.launcher2.recommend.AppHubManager;

import mobi.ralvoto.rating.CheckResult;

/**
 * Starts a download of the recommended app that this listener was built with, using its package
 * name.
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
        AppHubManager.download(owner.settings, app.packageName);
    }
}
