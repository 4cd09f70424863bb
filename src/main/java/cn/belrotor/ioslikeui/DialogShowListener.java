/*
 * Positions the dialog's buttons and sizes its window once the dialog is shown, by calling
 * layoutButtons from the show callback.
 */
package cn.belrotor.ioslikeui;

import android.content.DialogInterface;

class DialogShowListener implements DialogInterface.OnShowListener {
    final IosLikeDialog dialog;

    DialogShowListener(IosLikeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        this.dialog.layoutButtons();
    }
}
