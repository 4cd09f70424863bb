/*
 * Stores the task view widget switch as "taskview_widget_switch". When the context is an
 * IosLikeSettingActivity, it passes the new value to it at once.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;

/**
 * taskview widget开关回调
 *
 */
public class TaskViewWidgetSwitchCb extends SwitchCallback {

	@Override
	protected void setSwitchState(Context context, SettingItem item, Boolean value) {
		
		SettingsHelper settingsHelper = SettingsHelper.getInstance(context);
		settingsHelper.getPreferences().edit().putBoolean("taskview_widget_switch", value).commit();
		if(context instanceof IosLikeSettingActivity){
			
			((IosLikeSettingActivity) context).setTaskViewWidgetEnabled(value);
		}
	}

	@Override
	protected boolean getSwitchState(Context context, SettingItem item) {
		// Missing preferences read as on, but a key never written reads as off, because the
		// fallback given to getBoolean is false.
		boolean isOpen = true;
		SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
		if(preferences == null){
			
			isOpen = true;
		}else {
			isOpen = preferences.getBoolean("taskview_widget_switch", false);
		}
		
		return isOpen;
	}

}
