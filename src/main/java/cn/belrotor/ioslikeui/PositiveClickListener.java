/*
 * Runs the positive listener from the dialog's own params when one is set, skipping a null one,
 * then dismisses the dialog in either case.
 */
package cn.belrotor.ioslikeui;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {
    final IosLikeDialog dialog;

    PositiveClickListener(IosLikeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.params.positiveListener != null) {
            dialog.params.positiveListener.onClick(v);
        }
        dialog.dismiss();
    }
}
