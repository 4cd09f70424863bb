/*
 * Keeps the status bar switch as the boolean "statusbar_switch" in the "home_settings"
 * preferences. It starts off: false is returned when preferences are missing or the key was never
 * written.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.ioslikeui.SettingItem;

public class NewStatusBarSwitchCb extends SwitchCallback{

	@Override
	protected void setSwitchState(Context context, SettingItem item, Boolean value) {
		
		SettingsHelper settingsHelper = SettingsHelper.getInstance(context);
		settingsHelper.getPreferences().edit().putBoolean("statusbar_switch", value).commit();
	}

	@Override
	protected boolean getSwitchState(Context context, SettingItem item) {
		boolean isOpen = false;
		SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
		if(preferences != null){
			
			isOpen = preferences.getBoolean("statusbar_switch", false);
		}
		
		return isOpen;
	}

}
