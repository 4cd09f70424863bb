/*
 * Stores the checked state of a toggle under excep_prompt, the preference key that both exception
 * click listeners read before calling handleExceptionPrompt.
 */
package cn.belrotor.launcher2;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class ExceptionPromptListener implements CompoundButton.OnCheckedChangeListener {
    final ExceptionActivity activity;
    final SharedPreferences preferences;

    ExceptionPromptListener(ExceptionActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// commit writes synchronously, so the value is persisted by the time this callback
		// returns.
		preferences.edit().putBoolean("excep_prompt",
                isChecked).commit();
	}

}
