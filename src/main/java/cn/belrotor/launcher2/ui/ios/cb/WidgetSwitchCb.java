package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.ioslikeui.SettingItem;

/**
 * The widget page on or off: the layer mode 1 or 3 ("widget_layer_mode", as a backup's
 * "widget_page_enable" is restored), which the launcher reads at its next start.
 */
public class WidgetSwitchCb extends SwitchCallback {

	@Override
	protected void setSwitchState(Context context, SettingItem item, Boolean value) {
		
		SettingsHelper settingsHelper = SettingsHelper.getInstance(context);
		settingsHelper.getPreferences().edit().putInt("widget_layer_mode", value ? 1 : 3).commit();
	}

	@Override
	protected boolean getSwitchState(Context context, SettingItem item) {
		boolean isOpen = false;
		SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
		if(preferences != null){
			
			isOpen = preferences.getInt("widget_layer_mode", 1) != 3;
		}
		
		return isOpen;
	}

}
