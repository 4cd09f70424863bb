package cn.belrotor.ioslikeui;

import android.app.Activity;

/**
 * Base of the app's activities (through MultiLanguageBaseActivity); besides Activity's members
 * its screens set the colour of the status bar above them.
 */
public class NewStatusBarActivity extends Activity {
    public void setBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }
}
