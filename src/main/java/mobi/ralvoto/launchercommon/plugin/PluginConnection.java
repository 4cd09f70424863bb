/*
 * Tracks one bindService call from the launcher side and writes its result into the package's
 * PluginInfo in the shared PluginManager.plugins map. On connect it stores the plugin's Messenger
 * and notifies the connection listener. When rebind was requested, it also sends the saved
 * priority as a message. On disconnect it clears that state so sends skip the plugin until it is
 * bound again.
 */
package mobi.ralvoto.launchercommon.plugin;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

/**
 * 插件连接
 */
class PluginConnection implements ServiceConnection {
    
    final PluginManager manager;
    /**
     * The value bindPlugin was called with. On connect it is sent as the message what, so 1
     * (PLUGIN_START) makes the plugin call start().
     */
    int priority;
    
    public PluginConnection(PluginManager manager, int priority) {
        this.manager = manager;
        this.priority = priority;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder messenger) {
        PluginInfo p = (PluginInfo)PluginManager.plugins.get(name.getPackageName());
        if (p == null) Log.e("PluginManager", "Unknow plugin connected: " + name.getPackageName());
        else {
            p.messenger = new Messenger(messenger);
            p.connected = true;
            // bound marks a bind that is pending. It ends here, when the connection becomes live.
            p.bound = false;
            if (manager.connectionListener != null) manager.connectionListener.onPluginConnected(p.action);
            if (p.rebind) {
                try {
                    // sendWhat resolves the action again and sends to every connected service
                    // matching it, not only this package.
                    manager.sendWhat(p.action, this.priority);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.i("PluginManager", "Plugin connected: " + name.getPackageName() + "-->" + p.messenger);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        PluginInfo p = (PluginInfo)PluginManager.plugins.get(name.getPackageName());
        if (p == null) Log.e("PluginManager", "Unknow plugin disconnected: " + name.getPackageName());
        else {
            // The connection reference is dropped as well, so unbindPlugin skips this plugin
            // because connected is false.
            p.messenger = null;
            p.connected = false;
            p.bound = false;
            p.clientMessenger = null;
            p.connection = null;
            if (manager.connectionListener != null) manager.connectionListener.onPluginDisconnected(p.action);
            Log.i("PluginManager", "Plugin disconnected: " + name.getPackageName());
        }
    }

}
