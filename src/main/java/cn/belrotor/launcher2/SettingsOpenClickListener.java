/*
 * Click handler for ExceptionActivity that opens the system settings screen and then closes the
 * exception activity.
 */
package cn.belrotor.launcher2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class SettingsOpenClickListener implements View.OnClickListener {
	final ExceptionActivity activity;
	final SharedPreferences preferences;
	
	SettingsOpenClickListener(ExceptionActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }
	
	public void onClick(View v) {
		// As with the Launcher button, handleExceptionPrompt runs unless excep_prompt has been
		// stored as false.
		if(preferences.getBoolean("excep_prompt", true))
			activity.handleExceptionPrompt();
		Intent intent = new Intent("android.settings.SETTINGS");
		activity.startActivity(intent);
		activity.finish();
	}

}
