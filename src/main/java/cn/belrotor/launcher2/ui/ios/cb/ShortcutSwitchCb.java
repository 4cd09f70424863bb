/*
 * Serves three switches from one callback, chosen by the item's key: the shortcut master switch,
 * the repeat switch and the tag switch, each mapped to its own preference. Turning the master
 * switch also tells a ShortcutSettingsActivity context to show or hide the repeat option. The tag
 * switch shares "shortcut_tag_switch" with ShortcutTagSwitchCb and uses its lowest bit as the on
 * flag.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.launcher2.ui.ios.ShortcutSettingsActivity;

/**
 * 完全自定义的快捷键开关的回调
 *
 */
public class ShortcutSwitchCb extends SwitchCallback {

	@Override
	protected void setSwitchState(Context context, SettingItem item, Boolean value) {
		// A null item, or a key matching none of the three, writes nothing.
		if(item != null){
			
			SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
			if("shortcut_settings_enable".equals(item.getKey())){
				
				preferences.edit().putBoolean("shortcut_enable", value).commit();
				if(context instanceof ShortcutSettingsActivity){
					
					((ShortcutSettingsActivity) context).setRepeatVisible(value);
				}
			}else if ("shortcut_settings_enable_repeat".equals(item.getKey())) {
				preferences.edit().putBoolean("shortcut_enable_repeat",value ).commit();
				
			}else if ("shortcut_settings_enable_tag".equals(item.getKey())) {
				int tree = 1;
				int tag;
				// On stores 16 | 1 = 17 and off stores 16, so only bit 0 carries the switch.
				if(value)
					tag = 16 | tree;
				else
					tag = 16;
				
				preferences.edit().putInt("shortcut_tag_switch",tag ).commit();
				
			}
		}
	}

	@Override
	protected boolean getSwitchState(Context context, SettingItem item) {
		boolean isOpen = false;
		SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
		if(preferences == null || item == null){
			
			isOpen = false;
		}else {
			
			if("shortcut_settings_enable".equals(item.getKey())){
				
				isOpen = preferences.getBoolean("shortcut_enable", true);
			}else if ("shortcut_settings_enable_repeat".equals(item.getKey())) {
				isOpen = preferences.getBoolean("shortcut_enable_repeat", true);
				
			}else if ("shortcut_settings_enable_tag".equals(item.getKey())) {
				// The default of 1 makes an unset tag read on; 17 & 1 = 1 reads on and 16 & 1 = 0
				// reads off.
				int shortcutTabInt = preferences.getInt("shortcut_tag_switch", 1);
				
				if((shortcutTabInt&0x00000001) == 1){
					
					isOpen = true;
				}else {
					
					isOpen = false;
				}
			}
		}
		
		return isOpen;
	}

}
