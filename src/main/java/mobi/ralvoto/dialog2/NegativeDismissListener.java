/*
 * Default negative-button action: dismisses the dialog held by its DialogParams, if one has been
 * attached.
 */
package mobi.ralvoto.dialog2;

import android.view.View;

class NegativeDismissListener implements View.OnClickListener {
	final DialogParams params;

	NegativeDismissListener(DialogParams params) {
		this.params = params;
	}

	@Override
	public void onClick(View v) {
		if (params.dialog != null) params.dialog.dismiss();
	}

}
