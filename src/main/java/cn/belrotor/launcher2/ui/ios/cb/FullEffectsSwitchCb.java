/*
 * Stores the full-effects switch under "full_effects_switch" in the "home_settings" preferences
 * and reports it back when the switch state is asked for.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.ioslikeui.SettingItem;

public class FullEffectsSwitchCb extends SwitchCallback {

	@Override
	protected void setSwitchState(Context context, SettingItem item, Boolean value) {
		
		SettingsHelper settingsHelper = SettingsHelper.getInstance(context);
		settingsHelper.getPreferences().edit().putBoolean("full_effects_switch", value).commit();
	}

	@Override
	protected boolean getSwitchState(Context context, SettingItem item) {
		// True is the fallback when preferences are missing and when nothing has been stored yet.
		boolean isOpen = true;
		SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
		if(preferences != null){
			
			isOpen = preferences.getBoolean("full_effects_switch", true);
		}
		
		return isOpen;
	}

}
