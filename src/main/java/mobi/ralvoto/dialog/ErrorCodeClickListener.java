/*
 * Turns a view click into a TaskManager message carrying the what, arg1 and arg2 fixed at
 * construction.
 */
package mobi.ralvoto.dialog;

import android.content.Context;
import android.view.View;

/**
 * Sends its message to the TaskManager when clicked.
 */
public class ErrorCodeClickListener implements View.OnClickListener {
	private Context context = null;
	private int what = 0;
	private int arg1 = 0;
	private int arg2 = 0;

	public ErrorCodeClickListener(Context ctx, int what, int arg1, int arg2) {
		// Only the application context is kept, so the listener does not hold an Activity alive.
		this.context = ctx.getApplicationContext();
		this.what = what;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	@Override
	public void onClick(View v) {
		TaskManager.getInstance(context).sendMessage(what, arg1, arg2);
	}
}
