/*
 * Handles only the tag switch, kept as the int "shortcut_tag_switch" whose lowest bit is the on
 * flag; ShortcutSwitchCb writes the same value for its tag item.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.ioslikeui.SettingItem;

/**
 * tab切换开关回调
 *
 */
public class ShortcutTagSwitchCb extends SwitchCallback {

	@Override
	protected void setSwitchState(Context context, SettingItem item, Boolean value) {
		SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
		int tree = 1;
		int tag;
		// True stores 17 (16 | 1) and false stores 16.
		if(value)
			tag = 16 | tree;
		else
			tag = 16;
		preferences.edit().putInt("shortcut_tag_switch",tag ).commit();
	}

	@Override
	protected boolean getSwitchState(Context context, SettingItem item) {
		boolean isOpen ;
		SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
		// Missing preferences and an unset key both read as on, since the default 1 has bit 0 set.
		if(preferences == null ){
			
			isOpen = true;
		}else {
			int shortcutTabInt = preferences.getInt("shortcut_tag_switch", 1);
			
			if((shortcutTabInt&0x00000001) == 1){
				
				isOpen = true;
			}else {
				
				isOpen = false;
			}
		}
		
		return isOpen;
	}

}
