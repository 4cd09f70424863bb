/*
 * Listener for plugin responses that copies the reported on/off state into the activity's current
 * PluginInfo and saves it under a per-package preference key.
 */
package cn.belrotor.launcher2.ui.ios;

import android.os.Bundle;
import android.os.Message;

import mobi.ralvoto.launchercommon.plugin.PluginManager;
import mobi.ralvoto.launchercommon.plugin.PluginResponseListener;

class PluginMessageHandler implements PluginResponseListener {
    final PluginSettingActivity activity;

    PluginMessageHandler(PluginSettingActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onPluginResponse(String pluginIntent, int cmd, Message msg) {
		Bundle data = msg.getData();
		String plugin_package = data.getString(PluginManager.KEY_PACKAGE_NAME);
		// The state is read from the "UnreadCount" boolean extra; getBoolean returns false when
		// that key is absent.
		Boolean state = data.getBoolean("UnreadCount");
		
		// currentPlugin must be non-null when a response arrives.
		activity.currentPlugin.setChecked(state);
		// The key is "plugin_page_enable_" plus the package name, the same key that
		// PluginStateUpdater and PluginToggleListener use.
		activity.prefs.putBoolean("plugin_page_enable_"+plugin_package, state);
	}
}
