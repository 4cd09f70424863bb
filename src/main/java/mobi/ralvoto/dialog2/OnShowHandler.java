/*
 * Runs layoutButtons after the dialog is shown, when window attributes and the button bar's height
 * are available.
 */
package mobi.ralvoto.dialog2;

import android.content.DialogInterface;

class OnShowHandler implements DialogInterface.OnShowListener{
    final RatingDialog dialog;
    OnShowHandler(RatingDialog dialog) {
    	this.dialog = dialog;
    }
	@Override
	public void onShow(DialogInterface dialog) {
		this.dialog.layoutButtons();
	}
}
