/*
 * Keeps the toolbar shadow switch as the boolean "effects_toolbar_shadow_switch" in the
 * "home_settings" preferences, committing each change synchronously and reading it back for
 * display.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.ioslikeui.SettingItem;

public class EffectsShadowSwitchCb extends SwitchCallback {

	@Override
	protected void setSwitchState(Context context, SettingItem item, Boolean value) {
		
		SettingsHelper settingsHelper = SettingsHelper.getInstance(context);
		settingsHelper.getPreferences().edit().putBoolean("effects_toolbar_shadow_switch", value).commit();
	}

	@Override
	protected boolean getSwitchState(Context context, SettingItem item) {
		// Defaults to on, whether preferences are missing or the key was never written.
		boolean isOpen = true;
		SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
		if(preferences != null){
			
			isOpen = preferences.getBoolean("effects_toolbar_shadow_switch", true);
		}
		
		return isOpen;
	}

}
