/*
 * When the dialog is dismissed, calls DialogBuilder.clearCurrent; the DialogInterface argument
 * itself is not read.
 */
package mobi.ralvoto.dialog2;

import android.content.DialogInterface;

class OnDismissHandler implements DialogInterface.OnDismissListener{
    final RatingDialog dialog;
    OnDismissHandler(RatingDialog dialog) {
    	this.dialog = dialog;
    }
	@Override
	public void onDismiss(DialogInterface dialog) {
		DialogBuilder.clearCurrent();
	}
}
