/*
 * Holds the mutable per-package state kept in PluginManager.plugins. bindPlugin, unbindPlugin and
 * PluginConnection write it, and ResponseHandler reads action from it.
 */
package mobi.ralvoto.launchercommon.plugin;

import android.os.Messenger;

/**
 * 启动器插件的基本信息
 */
class PluginInfo {
    
    final PluginManager manager;
    
    /**
     * Null until onServiceConnected. unbindPlugin leaves it set, which bindPlugin later reads as
     * an earlier connection.
     */
    Messenger messenger;
    Messenger clientMessenger;
    String action;
    String packageName;
    int priority;
    /**
     * bound is true from bindPlugin until the connection arrives. connected gates every send and
     * unbind.
     */
    boolean bound;
    boolean connected;
    boolean rebind;
    PluginConnection connection;
    
    PluginInfo(PluginManager manager, String packageName, int priority) {
        this.manager = manager;
        this.bound = false;
        this.connected = false;
        this.packageName = packageName;
        this.priority = priority;
    }

}
