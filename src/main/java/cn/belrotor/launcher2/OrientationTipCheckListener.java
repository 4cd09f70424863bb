/*
 * Stores the negation of the checkbox state as "orientation_changed_tip" in "home_settings", so
 * checking the box turns the orientation tip off. The item index is ignored.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class OrientationTipCheckListener implements DialogInterface.OnMultiChoiceClickListener {
    final Launcher launcher;

    OrientationTipCheckListener(Launcher self) {
        launcher = self;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        SharedPreferences sp = launcher.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("orientation_changed_tip", !isChecked);
        e.commit();
    }
}
