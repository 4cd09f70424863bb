/*
 * Saves the "don't show again" choice from the hide prompt. Checking the box stores false under
 * "hide_prompt", which stops the menu from showing that prompt before hiding an item. Leaving it
 * unchecked stores nothing.
 */
package cn.belrotor.launcher2;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

class HidePromptCheckListener implements View.OnClickListener {
    final Launcher launcher;
    final CheckBox checkBox;
    final SharedPreferences preferences;

    HidePromptCheckListener(Launcher launcher, CheckBox checkBox, SharedPreferences preferences) {
        this.launcher = launcher;
        this.checkBox = checkBox;
        this.preferences = preferences;
    }

    @Override
    public void onClick(View v) {
        if (checkBox.isChecked()) {
            preferences.edit().putBoolean("hide_prompt", false).commit();
        }
    }
}
