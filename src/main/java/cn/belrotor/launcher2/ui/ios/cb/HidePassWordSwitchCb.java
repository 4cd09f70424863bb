/*
 * Stores the hide-password switch as "hide_password_switch". After saving, it shows a short toast
 * when no lock password or pattern has been set up, and the value is kept either way. Reading the
 * switch gives true until it is first set.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.launcher2.util.LockController;
import cn.belrotor.launcher2.util.LockPatternUtils;

import mobi.ralvoto.launcher6i.R;

public class HidePassWordSwitchCb extends SwitchCallback {

	@Override
	protected void setSwitchState(Context context, SettingItem item, Boolean value) {
		
		SettingsHelper settingsHelper = SettingsHelper.getInstance(context);
		settingsHelper.getPreferences().edit().putBoolean("hide_password_switch", value).commit();
		
		// The context is cast to Activity, so this callback must be given an Activity or the cast
		// throws. The preference has already been committed by this point.
		LockPatternUtils lockPatternUtils = new LockController((Activity) context,"garedn",null).getLockUtils();
        if(!lockPatternUtils.hasPassword()&&!lockPatternUtils.hasPattern()){
        	Toast.makeText(context, context.getResources().getString(R.string.tips_lock_setting_lockmode), 0).show();
        	
        }
		
	}

	@Override
	protected boolean getSwitchState(Context context, SettingItem item) {
		boolean isOpen = true;
		SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
		if(preferences != null){
			
			isOpen = preferences.getBoolean("hide_password_switch", true);
		}
		
		return isOpen;
	}

}
