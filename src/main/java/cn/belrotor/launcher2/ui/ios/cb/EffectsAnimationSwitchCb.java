/*
 * Keeps the "effects_ani_switch" boolean in the "home_settings" preferences: setSwitchState
 * commits the new value and getSwitchState reads it back.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.ioslikeui.SettingItem;

public class EffectsAnimationSwitchCb extends SwitchCallback {

	@Override
	protected void setSwitchState(Context context, SettingItem item, Boolean value) {
		
		SettingsHelper settingsHelper = SettingsHelper.getInstance(context);
		settingsHelper.getPreferences().edit().putBoolean("effects_ani_switch", value).commit();
	}

	@Override
	protected boolean getSwitchState(Context context, SettingItem item) {
		// Starts on: true is returned both when preferences are missing and when the key has never
		// been written.
		boolean isOpen = true;
		SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
		if(preferences != null){
			
			isOpen = preferences.getBoolean("effects_ani_switch", true);
		}
		
		return isOpen;
	}

}
