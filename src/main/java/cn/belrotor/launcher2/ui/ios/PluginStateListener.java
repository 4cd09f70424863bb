/*
 * Callback interface that reports a change in a plugin's enabled state, together with the plugin's
 * package name.
 */
package cn.belrotor.launcher2.ui.ios;

public interface PluginStateListener {
	public void onStateChanged(Boolean enabled, String packagename);
}
