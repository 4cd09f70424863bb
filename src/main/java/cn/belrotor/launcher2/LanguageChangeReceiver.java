/*
 * Runs for any intent it receives, without checking the action. It clears the stored hot words in
 * "hot_words_file" and asks the shared HotWordsProvider to refresh unless
 * "effects_hot_word_switch" is false there, with a missing switch counting as on. Then it resets
 * ThemeManager.
 */
package cn.belrotor.launcher2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.belrotor.ioslikeui.ThemeManager;
import cn.belrotor.launcher2.util.HotWordsProvider;

public class LanguageChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		//reset hot word
		SharedPreferences prefs = context.getSharedPreferences("hot_words_file", Context.MODE_PRIVATE);
		prefs.edit().putString("hot_words", null).commit();
		boolean on = prefs.getBoolean("effects_hot_word_switch", true);
		if(on){
			HotWordsProvider.getInstance(context).requestRefresh();
		}
		ThemeManager.reset();
	}


}
