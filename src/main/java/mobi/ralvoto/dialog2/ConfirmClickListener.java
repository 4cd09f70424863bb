/*
 * Passes the click to the altListener held in the dialog's config, then dismisses the dialog
 * itself, in that order.
 */
package mobi.ralvoto.dialog2;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener{
	final RatingDialog dialog;

	ConfirmClickListener(RatingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		
		dialog.config.altListener.onClick(v);
	
		dialog.dismiss();
	}

}
