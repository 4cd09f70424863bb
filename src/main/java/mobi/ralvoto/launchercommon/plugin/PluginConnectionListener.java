/*
 * Receives the action a plugin was bound under. PluginConnection calls it, and unbindPlugin also
 * calls it on explicit unbinds.
 */
package mobi.ralvoto.launchercommon.plugin;

/**
 * 插件连接状态事件监听程序
 */
public interface PluginConnectionListener {
    public void onPluginConnected(String action);
    public void onPluginDisconnected(String action);
}
