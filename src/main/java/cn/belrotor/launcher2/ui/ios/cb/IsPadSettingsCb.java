/*
 * Switch callback for the "pad_switch" preference that only reads it: the switch shows the stored
 * value, and taps store nothing.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.ioslikeui.SettingItem;

/**
 * Read-only switch: setting does nothing, so "pad_switch" only changes if written elsewhere; it
 * reads false by default.
 */
public class IsPadSettingsCb extends SwitchCallback {

	@Override
	protected void setSwitchState(Context context, SettingItem item, Boolean value) {
		
		
	}

	@Override
	protected boolean getSwitchState(Context context, SettingItem item) {
		boolean isOpen = false;
		SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
		// When preferences is null, the switch shows off instead of throwing.
		if(preferences != null){
			
			isOpen = preferences.getBoolean("pad_switch", false);
		}
		
		return isOpen;
	}

}
