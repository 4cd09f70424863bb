package cn.belrotor.ioslikeui;

import android.app.Activity;

/**
 * Base of the app's activities (through MultiLanguageBaseActivity): Activity, and the colour
 * of its window's background.
 */
public class NewStatusBarActivity extends Activity {
	public void setBackgroundColor(int color) {
		getWindow().getDecorView().setBackgroundColor(color);
	}
}
