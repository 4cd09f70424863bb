/*
 * Stores one switch per plugin page under "plugin_page_enable_" plus the page id; for example, id
 * "news" gives "plugin_page_enable_news". Without a page id nothing is written and the switch
 * reads false.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.ioslikeui.SettingItem;

public class PluginSwitchCb extends SwitchCallback {
	private String pluginPageId;
	String itemKey;

	@Override
	protected void setSwitchState(Context context, SettingItem item, Boolean value) {
		
		if(pluginPageId != null){
			SettingsHelper settingsHelper = SettingsHelper.getInstance(context);
			settingsHelper.getPreferences().edit().putBoolean("plugin_page_enable_"+pluginPageId, value).commit();
			// Records the name of the item last written, after its value has been committed.
			itemKey = item.getName();
			
		}
		
	}

	@Override
	protected boolean getSwitchState(Context context, SettingItem item) {
		boolean isSwitch = false;
		if(pluginPageId != null){
			SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
			if(preferences != null){
				
				isSwitch = preferences.getBoolean("plugin_page_enable_"+pluginPageId, false);
			}
			
			
		}
		return isSwitch;
	}

}
