/*
 * Handles clicks on the app-lock switch in the application selector. When the lock is on, a click
 * turns it off at once: the app list and each visible row checkbox are disabled, "applock_switch"
 * is stored as false, and the toggle is unchecked. When the lock is off, it starts
 * SettingsLockActivity for a result with request code 81 and leaves the switch as it is.
 */
package cn.belrotor.launcher2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import mobi.ralvoto.launcher6i.R;

class AppLockSwitchListener implements View.OnClickListener
{
    final ApplicationSelector selector;
    final AppLockToggle toggle;
    final SharedPreferences preferences;

    AppLockSwitchListener(ApplicationSelector selector, AppLockToggle toggle, SharedPreferences preferences)
    {
        this.selector = selector;
        this.toggle = toggle;
        this.preferences = preferences;
    }

    @Override
    public void onClick(View v)
    {
        if ( toggle.isLockEnabled() )
        {
            selector.appList.setEnabled(false);

            int childCount = selector.appList.getChildCount();
            // Only rows that currently exist are reached here; rows bound later take their enabled
            // state from the list's enabled flag in AppSelectorAdapter.getView.
            for( int index = 0; index < childCount; index++ )
            {
                CheckBox checkbox = (CheckBox)((ViewGroup)selector.appList.getChildAt(index)).findViewById(R.id.app_checkbox);
                if ( checkbox != null ) checkbox.setEnabled(false);
            }

            // commit writes the preference synchronously before the toggle is updated.
            preferences.edit().putBoolean("applock_switch", false).commit();
            toggle.setChecked(false);
        } else {
            Intent intent = new Intent();
            intent.setClass(selector, SettingsLockActivity.class);
            selector.startActivityForResult(intent, 81);
        }
    }
}
