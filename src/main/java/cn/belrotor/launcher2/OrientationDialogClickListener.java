/*
 * Switches the screen orientation when the dialog button is tapped: landscape becomes portrait,
 * and any other orientation becomes landscape. The button index is not checked.
 */
package cn.belrotor.launcher2;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

class OrientationDialogClickListener implements DialogInterface.OnClickListener {
    final Launcher launcher;

    OrientationDialogClickListener(Launcher self) {
        launcher = self;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (launcher.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            launcher.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            launcher.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }
}
