package cn.belrotor.launcher2;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import mobi.ralvoto.launcher6i.R;

/**
 * The tablet layout switch: the checkbox keeps "pad_switch", which LauncherConfig reads when the
 * launcher starts; a layout other than the present one is announced for then.
 */
class PadSwitchClickListener implements Preference.OnPreferenceClickListener {
    final Settings settings;
    final CheckBoxPreference preference;

    PadSwitchClickListener(Settings settings, CheckBoxPreference preference) {
        this.settings = settings;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        if (preference.isChecked() != LauncherConfig.isPad) {
            Toast.makeText(settings, R.string.changed_pad_tips, Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
