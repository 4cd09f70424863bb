/*
 * Gives a worker thread its own message loop and shows an indeterminate progress dialog over the
 * theme selection activity.
 */
package cn.belrotor.theme.manager.ui;

import android.app.ProgressDialog;
import android.os.Looper;

class ApplyThemeThread extends Thread {
	final ThemeSelectActivity activity;

	ApplyThemeThread(ThemeSelectActivity activity, String name) {
		super(name);
		this.activity = activity;
	}

	@Override
	public void run() {
		Looper.prepare();
		ProgressDialog.show(activity, "", "Apply Theme...", true);
		Looper.loop();
	}
}
