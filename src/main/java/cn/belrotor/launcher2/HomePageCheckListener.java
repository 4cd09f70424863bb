/*
 * Stores the checkbox state as the "ralvoto_home_page" flag on every change. The browser picker
 * reads this flag to decide whether to open the navigation page.
 */
package cn.belrotor.launcher2;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * Keeps the "ralvoto_home_page" preference in step with the checkbox.
 */
class HomePageCheckListener implements CompoundButton.OnCheckedChangeListener {
    final Launcher launcher;
    final SharedPreferences preferences;

    HomePageCheckListener(Launcher launcher, SharedPreferences preferences) {
        this.launcher = launcher;
        this.preferences = preferences;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        preferences.edit().putBoolean("ralvoto_home_page", isChecked).commit();
    }
}
