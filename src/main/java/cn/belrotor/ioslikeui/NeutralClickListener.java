/*
 * Runs the neutral listener from the dialog's own params, which must not be null, then dismisses
 * the dialog.
 */
package cn.belrotor.ioslikeui;

import android.view.View;

class NeutralClickListener implements View.OnClickListener {
    final IosLikeDialog dialog;

    NeutralClickListener(IosLikeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.params.neutralListener.onClick(v);
        dialog.dismiss();
    }
}
