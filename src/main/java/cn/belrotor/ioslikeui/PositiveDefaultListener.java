/*
 * Default positive-button action: dismisses the dialog linked to the params, and does nothing
 * while no dialog has been linked.
 */
package cn.belrotor.ioslikeui;

import android.view.View;

class PositiveDefaultListener implements View.OnClickListener {
    final DialogParams params;

    PositiveDefaultListener(DialogParams params) {
        this.params = params;
    }

    @Override
    public void onClick(View v) {
        if (params.dialog != null) {
            params.dialog.dismiss();
        }
    }
}
