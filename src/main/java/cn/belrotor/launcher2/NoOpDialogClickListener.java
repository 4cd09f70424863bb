/*
 * Ignores dialog button clicks: the callback reads neither the dialog nor the button index.
 */
package cn.belrotor.launcher2;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final Launcher launcher;

    NoOpDialogClickListener(Launcher self) {
        launcher = self;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
