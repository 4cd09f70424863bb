/*
 * Receives each plugin reply along with the action the replying package was last bound under, plus
 * the what code and the whole message.
 */
package mobi.ralvoto.launchercommon.plugin;

import android.os.Message;

/**
 * 插件响应监听程序
 */
public interface PluginResponseListener {
    public void onPluginResponse(String action, int what, Message msg);
}
