/*
 * Stores the hot-word switch as "effects_hot_word_switch". When a launcher is running, it applies
 * the change at once to the launcher's search page by showing or hiding its hot words. Reading the
 * switch returns true until it is first set.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import cn.belrotor.fmquicksearch.ui.SearchView;
import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;

public class EffectsHotWordSwitchCb extends SwitchCallback {

	@Override
	protected void setSwitchState(Context context, SettingItem item, Boolean value) {
		
		SettingsHelper settingsHelper = SettingsHelper.getInstance(context);
		settingsHelper.getPreferences().edit().putBoolean("effects_hot_word_switch", value).commit();
		// The launcher is reached through the application object; when it is null, only the stored
		// value changes.
		Launcher l = ((LauncherApplication) context.getApplicationContext()).getLauncher();
		if(l != null){
			// A non-null search page is cast to SearchView, so it must be one or the cast throws.
			View c = l.getPageView().getSearchPage();
			if(c != null){
				if(value){
					
					((SearchView)c).showHotWords();
				}else{
					((SearchView)c).hideHotWords();
				}
			}
		}
	}

	@Override
	protected boolean getSwitchState(Context context, SettingItem item) {
		boolean isOpen = true;
		SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
		if(preferences != null){
			
			isOpen = preferences.getBoolean("effects_hot_word_switch", true);
		}
		
		return isOpen;
	}

}
