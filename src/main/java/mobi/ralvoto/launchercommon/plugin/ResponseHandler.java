/*
 * Runs on the launcher side behind the reply Messenger that bindPlugin hands to plugins. It reads
 * the package name that LauncherPlugin.sendMessage put into the data Bundle. It then looks up that
 * package's PluginInfo and forwards the reply with its bound action.
 */
package mobi.ralvoto.launchercommon.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 插件消息处理器
 */
class ResponseHandler extends Handler {
    
    private PluginResponseListener responseListener;
    
    public ResponseHandler(PluginResponseListener listener) {
        this.responseListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle == null) throw new RuntimeException("You must put package name in the plugin response message!");
        String pkg = bundle.getString(PluginManager.KEY_PACKAGE_NAME);
        // A reply without the package key gives a null name, which matches no entry and is only
        // logged.
        PluginInfo p = (PluginInfo)PluginManager.plugins.get(pkg);
        if (p == null) Log.e("PluginManager", "Response from unknown plugin: " + pkg);
        else {
            responseListener.onPluginResponse(p.action, msg.what, msg);
            Log.i("PluginManager", "Response from " + pkg + ": " + msg.toString() + ":" + p.action);
        }
    }

}
