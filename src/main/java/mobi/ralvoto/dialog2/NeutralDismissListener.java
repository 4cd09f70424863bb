/*
 * Default neutral-button action; on click it dismisses the params' attached dialog, or does
 * nothing while that dialog is null.
 */
package mobi.ralvoto.dialog2;

import android.view.View;

class NeutralDismissListener implements View.OnClickListener {
	final DialogParams params;

	NeutralDismissListener(DialogParams params) {
		this.params = params;
	}

	@Override
	public void onClick(View v) {
		if (params.dialog != null) params.dialog.dismiss();
	}

}
