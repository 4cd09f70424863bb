/*
 * Click listener that tells its HideAppSettingActivity to save the hidden apps on each click.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class HideAppClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        activity.saveHiddenApps();
    }
    final HideAppSettingActivity activity;
    HideAppClickListener(final HideAppSettingActivity activity){
        this.activity = activity;
    }
}
