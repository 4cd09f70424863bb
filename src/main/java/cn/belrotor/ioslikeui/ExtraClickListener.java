/*
 * Runs the extra listener from the dialog's own params, which must not be null, then dismisses the
 * dialog.
 */
package cn.belrotor.ioslikeui;

import android.view.View;

class ExtraClickListener implements View.OnClickListener {
    final IosLikeDialog dialog;

    ExtraClickListener(IosLikeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.params.extraListener.onClick(v);
        dialog.dismiss();
    }
}
