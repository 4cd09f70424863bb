package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.ioslikeui.SettingItem;

/**
 * Persists the widget page toggle under "widget_page_enable"; it reads as off until first written.
 */
public class WidgetSwitchCb extends SwitchCallback {

	@Override
	protected void setSwitchState(Context context, SettingItem item, Boolean value) {
		
		SettingsHelper settingsHelper = SettingsHelper.getInstance(context);
		settingsHelper.getPreferences().edit().putBoolean("widget_page_enable", value).commit();
	}

	@Override
	protected boolean getSwitchState(Context context, SettingItem item) {
		boolean isOpen = false;
		SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
		if(preferences != null){
			
			isOpen = preferences.getBoolean("widget_page_enable", false);
		}
		
		return isOpen;
	}

}
