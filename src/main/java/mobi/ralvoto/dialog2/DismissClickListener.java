/*
 * On click, calls the config's dismiss listener with a null DialogInterface, then the negative
 * listener, then dismisses the dialog; each listener is skipped when it is null.
 */
package mobi.ralvoto.dialog2;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final RatingDialog dialog;

	DismissClickListener(RatingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if(dialog.config.dismissListener != null)
		dialog.config.dismissListener.onDismiss(null);
		if(dialog.config.negativeListener != null)
		dialog.config.negativeListener.onClick(v);
		dialog.dismiss();
	}

}
