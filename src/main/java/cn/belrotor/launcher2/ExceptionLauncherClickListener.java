/*
 * Click handler for ExceptionActivity that returns to the Launcher activity and then closes the
 * exception activity.
 */
package cn.belrotor.launcher2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class ExceptionLauncherClickListener implements View.OnClickListener {
	final ExceptionActivity activity;
	final SharedPreferences preferences;
	
	ExceptionLauncherClickListener(ExceptionActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }
	
	public void onClick(View v) {
		// excep_prompt defaults to true when unset, so handleExceptionPrompt runs until
		// ExceptionPromptListener stores false.
		if(preferences.getBoolean("excep_prompt", true))
			activity.handleExceptionPrompt();
		Intent intent = new Intent(activity, Launcher.class);
		activity.startActivity(intent);
		// finish runs after startActivity so the exception activity is closed once the Launcher
		// has been requested.
		activity.finish();
	}

}
