/*
 * Handler for PluginSettingActivity built on WeakHandler; message code 1 refreshes the plugin list
 * if the activity is still available.
 */
package cn.belrotor.launcher2.ui.ios;

import android.os.Message;

import cn.belrotor.launcher2.util.WeakHandler;

class PluginSettingHandler extends WeakHandler {

    PluginSettingHandler(PluginSettingActivity activity) {
        super(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // The activity is fetched before anything else and may be null, in which case code 1 does
        // nothing.
        PluginSettingActivity activity = (PluginSettingActivity) onFinished();
        super.handleMessage(msg);

        // Any code other than 1 is ignored.
        switch (msg.what) {
            case 1:
                if (activity != null) {
                    activity.refreshPluginList();
                }
                break;
        }
    }
}
