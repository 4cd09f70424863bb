package cn.belrotor.ioslikeui;

import android.app.Activity;

/**
 * Base of the app's activities (through MultiLanguageBaseActivity); callers use only Activity's
 * members.
 */
public class NewStatusBarActivity extends Activity {
}
