/*
 * Handles plugin replies. Only message code 4097 is acted on, and a null action is ignored.
 */
package cn.belrotor.launcher2;

import android.os.Bundle;
import android.os.Message;

import mobi.ralvoto.launchercommon.plugin.PluginResponseListener;

class PluginMessageHandler implements PluginResponseListener {

    final Launcher launcher;

    PluginMessageHandler(Launcher self) {
        launcher = self;
    }

    @Override
    public void onPluginResponse(String action, int msg, Message data_message) {
        boolean enable;
        switch (msg) {
            case 4097:
                Bundle data = data_message.getData();

                if (action != null) {
                    // The unread-message action reads an int count from "UnreadCount" and passes
                    // it to the launcher.
                    if (action.equals(Launcher.ACTION_UNREAD_MSG)) {
                        int count = data.getInt("UnreadCount");
                        launcher.setUnreadCount(count);
                    } else {
                        // Any other action reads the same "UnreadCount" key as a boolean and
                        // stores it as the screen locker plugin page enable flag.
                        enable = data.getBoolean("UnreadCount");
                        launcher.pluginSettings.putBoolean("plugin_page_enable_mobi.ralvoto.launcher.plugin.screenlocker", enable);
                    }
                }

                break;
        }
    }
}
