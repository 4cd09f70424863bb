package cn.belrotor.launcher2.ui.ios;

import android.view.View;

import cn.belrotor.launcher2.recommend.AppHubManager;

/**
 * Starts a download for a fixed domain string that is handed to AppHubManager as the package to
 * fetch.
 */
class DomainClickListener implements View.OnClickListener {
    final SearchDomainSettings settings;
    final String domain;
    DomainClickListener(final SearchDomainSettings settings, final String domain) {
        this.settings = settings;
        this.domain = domain;
    }
    
    @Override
    public void onClick(View v) {
        AppHubManager.download(settings, domain);
    }
}
