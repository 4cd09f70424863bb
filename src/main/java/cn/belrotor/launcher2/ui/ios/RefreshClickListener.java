/*
 * Click handler that reloads the plugins on a new background thread through RefreshRunnable,
 * keeping that work off the UI thread.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final PluginSettingActivity activity;

    RefreshClickListener(PluginSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new Thread(new RefreshRunnable(this)).start();
    }
}
