/*
 * Lazily creates one shared helper that opens the private "home_settings" preferences file. The
 * switch callbacks here read and write their values through getPreferences.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class SettingsHelper {

	private static SettingsHelper instance;
	private Context appContext;
	private Resources resources;
	private SharedPreferences preferences;
	
	public static SettingsHelper getInstance(Context context){
		// The first caller's context decides the instance; contexts passed on later calls are
		// ignored.
		if(instance == null){
			instance = new SettingsHelper(context);
		}
		return instance;
	}
	
	private SettingsHelper(Context context){
		
		appContext = context.getApplicationContext();
		resources = appContext.getResources();
		if (preferences == null) {
			preferences = context.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
		}
	}
	
	public SharedPreferences getPreferences(){
		return preferences;
	}
}
