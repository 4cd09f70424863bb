/*
 * On click, calls install on the AppHubManager singleton, obtained with the application context,
 * passing the settings activity's hubActivity and the name "V3RemoveAppHub".
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

import cn.belrotor.launcher2.recommend.AppHubManager;

class RemoveAppHubClickListener implements View.OnClickListener {

    final IosLikeSettingActivity settingsActivity;

    RemoveAppHubClickListener(IosLikeSettingActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v){
        AppHubManager.getInstance(settingsActivity.getApplicationContext()).install(settingsActivity.hubActivity, "V3RemoveAppHub");
    }
}
