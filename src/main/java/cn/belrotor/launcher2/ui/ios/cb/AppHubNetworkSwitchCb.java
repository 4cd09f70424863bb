/*
 * Stores an on/off switch as the boolean "app_hub_wlan_switch" in the "home_settings" preferences
 * that SettingsHelper opens, and reads it back. The switch starts off when it has never been set.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.ioslikeui.SettingItem;

public class AppHubNetworkSwitchCb extends SwitchCallback {

	@Override
	protected void setSwitchState(Context context, SettingItem item, Boolean value) {
		
		SettingsHelper settingsHelper = SettingsHelper.getInstance(context);
		settingsHelper.getPreferences().edit().putBoolean("app_hub_wlan_switch", value).commit();
	}

	@Override
	protected boolean getSwitchState(Context context, SettingItem item) {
		// Off unless a stored value says otherwise, both when preferences are missing and when the
		// key was never written.
		boolean isOpen = false;
		SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
		if(preferences != null){
			
			isOpen = preferences.getBoolean("app_hub_wlan_switch", false);
		}
		
		return isOpen;
	}

}
