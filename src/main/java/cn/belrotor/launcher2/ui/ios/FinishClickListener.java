/*
 * Click handler that closes the owning PluginSettingActivity by calling its finish method.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final PluginSettingActivity activity;

    FinishClickListener(PluginSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
