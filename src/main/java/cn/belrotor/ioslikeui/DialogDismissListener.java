/*
 * Clears the builder's static record of showing dialogs whenever a dialog is dismissed, so later
 * dialogs start fresh tracking.
 */
package cn.belrotor.ioslikeui;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final IosLikeDialog dialog;

    DialogDismissListener(IosLikeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        IosLikeDialogBuilder.resetCurrentDialogs();
    }
}
