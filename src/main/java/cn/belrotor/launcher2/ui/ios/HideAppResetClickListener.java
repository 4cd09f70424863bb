/*
 * Click listener that asks its HideAppSettingActivity to reset the hidden apps whenever its view
 * is clicked.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class HideAppResetClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        activity.resetHiddenApps();
    }
    final HideAppSettingActivity activity;
    HideAppResetClickListener(final HideAppSettingActivity activity){
        this.activity = activity;
    }
}
