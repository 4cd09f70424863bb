/*
 * Dismisses the dialog attached to its DialogParams when clicked, and does nothing while none is
 * attached.
 */
package mobi.ralvoto.dialog2;

import android.view.View;

class AltDismissListener implements View.OnClickListener {
	final DialogParams params;

	AltDismissListener(DialogParams params) {
		this.params = params;
	}

	@Override
	public void onClick(View v) {
		if (params.dialog != null) params.dialog.dismiss();
	}

}
