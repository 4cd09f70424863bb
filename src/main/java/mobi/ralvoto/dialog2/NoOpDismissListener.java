/*
 * Default dismiss callback that ignores the event, so DialogParams starts with a non-null
 * listener.
 */
package mobi.ralvoto.dialog2;

import android.content.DialogInterface;

class NoOpDismissListener implements DialogInterface.OnDismissListener {
	final DialogParams params;

	NoOpDismissListener(DialogParams params) {
		this.params = params;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {}

}
