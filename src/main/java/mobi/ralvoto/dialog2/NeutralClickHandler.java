/*
 * Forwards a neutral-button click to the configured neutral listener, then dismisses the owning
 * dialog.
 */
package mobi.ralvoto.dialog2;

import android.view.View;

class NeutralClickHandler implements View.OnClickListener {
    final RatingDialog dialog;
    NeutralClickHandler(RatingDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.config.neutralListener.onClick(v);
    	dialog.dismiss();
    }
}
