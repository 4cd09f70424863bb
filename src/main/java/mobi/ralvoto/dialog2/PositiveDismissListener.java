/*
 * Default positive-button action: on click, dismisses the dialog attached to its DialogParams when
 * there is one.
 */
package mobi.ralvoto.dialog2;

import android.view.View;

class PositiveDismissListener implements View.OnClickListener {
	final DialogParams params;

	PositiveDismissListener(DialogParams params) {
		this.params = params;
	}

	@Override
	public void onClick(View v) {
		if (params.dialog != null) params.dialog.dismiss();
	}

}
