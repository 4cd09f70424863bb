/*
 * On a positive click, notifies the optional dismiss callback with a null dialog, then the
 * optional positive listener, then dismisses.
 */
package mobi.ralvoto.dialog2;

import android.view.View;

class PositiveClickHandler implements View.OnClickListener {
    final RatingDialog dialog;

    PositiveClickHandler(RatingDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {

        if (dialog.config.dismissListener != null) {
            dialog.config.dismissListener.onDismiss(null);
        }

        if(dialog.config.positiveListener != null) {
            dialog.config.positiveListener.onClick(v);
        }
        dialog.dismiss();
    }
}
