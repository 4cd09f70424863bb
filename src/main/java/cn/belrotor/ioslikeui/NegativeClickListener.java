/*
 * Runs the negative listener from the dialog's own params, which must not be null, then dismisses
 * the dialog.
 */
package cn.belrotor.ioslikeui;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {
    final IosLikeDialog dialog;

    NegativeClickListener(IosLikeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.params.negativeListener.onClick(v);
        dialog.dismiss();
    }
}
