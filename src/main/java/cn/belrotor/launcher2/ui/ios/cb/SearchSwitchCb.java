/*
 * Stores whether the search page is enabled as "searching_page_enable". When the context is a
 * SearchPageSettings screen, it also passes the new value straight to it. The setting reads true
 * until it is first changed.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.launcher2.ui.ios.SearchPageSettings;

public class SearchSwitchCb extends SwitchCallback {

	@Override
	protected void setSwitchState(Context context, SettingItem item, Boolean value) {
		
		SettingsHelper settingsHelper = SettingsHelper.getInstance(context);
		settingsHelper.getPreferences().edit().putBoolean("searching_page_enable", value).commit();
		if(context instanceof SearchPageSettings){
			
			((SearchPageSettings) context).setSearchPageEnabled(value);
		}
		
	}

	@Override
	protected boolean getSwitchState(Context context, SettingItem item) {
		// Missing preferences give false, yet a missing key gives true, so the two fallbacks
		// differ.
		boolean isOpen = false;
		SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
		if(preferences == null){
			
			isOpen = false;
		}else {
			isOpen = preferences.getBoolean("searching_page_enable", true);
		}
		
		return isOpen;
	}

}
