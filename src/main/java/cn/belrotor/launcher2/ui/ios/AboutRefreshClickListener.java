/*
 * Click listener that asks its AboutUsActivity to check for an update each time its view is
 * clicked.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class AboutRefreshClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        activity.checkUpdate();
    }
    final AboutUsActivity activity;
    AboutRefreshClickListener(final AboutUsActivity activity){
        this.activity = activity;
    }
}
