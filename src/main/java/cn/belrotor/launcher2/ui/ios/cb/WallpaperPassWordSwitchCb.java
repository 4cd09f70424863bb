/*
 * Lets the wallpaper password switch change only while a lock password or pattern exists.
 * Otherwise it shows the tips_lock_setting_lockmode message in a short toast, and
 * "wallpaper_password_switch" keeps its old value. Reading the switch gives true until it is first
 * stored.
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

public class WallpaperPassWordSwitchCb extends SwitchCallback {

	@Override
	protected void setSwitchState(Context context, SettingItem item, Boolean value) {
		
		SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();

        
        // The context must be an Activity for this cast, and the lock check runs before anything
        // is written.
        LockPatternUtils lockPatternUtils = new LockController((Activity) context,"garedn",null).getLockUtils();
        if(!lockPatternUtils.hasPassword()&&!lockPatternUtils.hasPattern()){
        	Toast.makeText(context, context.getResources().getString(R.string.tips_lock_setting_lockmode), 0).show();
        	
        }else{
        	
        	// The only write, so a refused change leaves the stored state as it was.
        	preferences.edit().putBoolean("wallpaper_password_switch", value).commit();
        }
	}

	@Override
	protected boolean getSwitchState(Context context, SettingItem item) {
		boolean isOpen = true;
		SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
		if(preferences != null){
			
			isOpen = preferences.getBoolean("wallpaper_password_switch", true);
		}
		
		return isOpen;
	}

}
