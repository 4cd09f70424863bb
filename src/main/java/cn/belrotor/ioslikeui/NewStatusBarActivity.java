/*
 * Two setters on the activity's Window. The decor view spans the whole window, so its colour shows
 * wherever the content is transparent.
 */
package cn.belrotor.ioslikeui;

import android.app.Activity;

/**
 * Base of the app's activities (through MultiLanguageBaseActivity): Activity, the colour of its
 * window's background and of the status bar above it.
 */
public class NewStatusBarActivity extends Activity {
	public void setBackgroundColor(int color) {
		getWindow().getDecorView().setBackgroundColor(color);
	}

	public void setBarColor(int color) {
		getWindow().setStatusBarColor(color);
	}
}
