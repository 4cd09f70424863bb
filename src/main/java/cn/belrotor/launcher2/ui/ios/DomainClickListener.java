package cn.belrotor.launcher2.ui.ios;

import android.view.View;

import cn.belrotor.launcher2.recommend.AppHubManager;

/**
 * Runs the licence check for a domain, whose string is handed to AppHubManager as the product;
 * SearchDomainCallback takes the answer.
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
        AppHubManager.getInstance(settings).download(new SearchDomainCallback(settings), domain);
    }
}
