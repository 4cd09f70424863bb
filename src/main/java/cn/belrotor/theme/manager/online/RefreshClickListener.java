/*
 * Click listener that starts a pull-to-refresh on click unless the list is already refreshing,
 * showing the refreshing state before notifying.
 */
package cn.belrotor.theme.manager.online;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final PullToRefreshListView listView;

    RefreshClickListener(PullToRefreshListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        // 4: already refreshing
        if (listView.refreshState != 4) {
            listView.showRefreshing();
            listView.notifyRefresh();
        }
    }
}
