/*
 * Runs inside the plugin service and handles messages arriving on LauncherPlugin's Messenger. The
 * four control codes from PluginManager become the matching lifecycle hook. Any other code goes to
 * handleCustomMessage.
 */
package mobi.ralvoto.launchercommon.plugin;

import android.os.Message;

import cn.belrotor.launcher2.util.WeakHandler;

/**
 * 插件消息处理器
 */
class PluginHandler extends WeakHandler {

    PluginHandler(LauncherPlugin plugin) {
        super(plugin);
    }

    @Override
    public void handleMessage(Message msg) {
        // The WeakHandler result is treated as the plugin. When it is null, the message is
        // dropped.
        LauncherPlugin plugin = (LauncherPlugin) onFinished();
        if (plugin == null) return;  // The plugin has been destroyed.
        
        switch (msg.what) {
            case PluginManager.PLUGIN_START:
                plugin.start();
                break;
            case PluginManager.PLUGIN_STOP:
                plugin.stop();
                break;
            case PluginManager.PLUGIN_PAUSE:
                plugin.pause();
                break;
            case PluginManager.PLUGIN_RESUME:
                plugin.resume();
                break;
            // This branch also covers PLUGIN_TIMED_START (5), which has no case of its own.
            default:
                plugin.handleCustomMessage(msg);
        }
    }

}
