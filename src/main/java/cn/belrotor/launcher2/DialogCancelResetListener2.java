/*
 * Clears the launcher's dialog-showing flag when a dialog is cancelled, so another dialog may be
 * shown later.
 */
package cn.belrotor.launcher2;

import android.content.DialogInterface;

class DialogCancelResetListener2 implements DialogInterface.OnCancelListener {
    final Launcher launcher;

    DialogCancelResetListener2(Launcher self) {
        launcher = self;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        launcher.dialogShowing = false;
    }
}
