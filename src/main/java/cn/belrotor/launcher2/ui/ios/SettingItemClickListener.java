/*
 * Click handler bound to one package name that, when clicked, asks AppHubManager to install that
 * package using the setting activity's context field.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

import cn.belrotor.launcher2.recommend.AppHubManager;

class SettingItemClickListener implements View.OnClickListener{
    final IosLikeSettingActivity activity;
    /**
     * The package name handed to AppHubManager.install.
     */
    final String key;

    SettingItemClickListener(IosLikeSettingActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onClick(View v) {
        AppHubManager.install(activity.context, key);
    }
}
