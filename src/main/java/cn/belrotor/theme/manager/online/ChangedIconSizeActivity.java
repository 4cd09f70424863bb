/*
 * Titleless activity that reapplies the stored theme through ThemeControl.restartLauncher each
 * time it resumes. onCreate prepares icon sizes and image loading. When extras are present, it
 * configures ThemeHelper from the same pkg, cls, default_theme and pending_intent extras as
 * AppListActivity. The theme package comes from the "settings" preferences that ThemePrefs writes,
 * with ThemeScanner's base theme as the fallback.
 */
package cn.belrotor.theme.manager.online;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import cn.belrotor.lib.IconSizes;
import cn.belrotor.theme.manager.LayoutRes;
import cn.belrotor.theme2.ThemeScanner;

public class ChangedIconSizeActivity extends Activity {
	
	/**
	 * Set to true on each resume and never reset within this class.
	 */
	public static boolean changed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutRes.changedIconSize);
		IconSizes.initFromContext(this);
		ImageLoadTask.release();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String packageName = bundle.getString("pkg");
			String className = bundle.getString("cls");
			String defaultThemePackage = bundle
					.getString("default_theme");
			PendingIntent intentStartLauncher;
			try {
				intentStartLauncher = (PendingIntent) bundle
						.getParcelable("pending_intent");
			} catch (Exception e) {
				e.printStackTrace();
				intentStartLauncher = null;
			}
			ThemeHelper.configure(packageName, className, defaultThemePackage,
					intentStartLauncher);
		}
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		applyCurrentTheme();
	}
	
	public void applyCurrentTheme() {
		SharedPreferences sp = getSharedPreferences("settings",Context.MODE_PRIVATE);
		// A missing or empty current_theme means no saved choice, so the base theme package is
		// used instead.
		String themePackage = sp.getString("current_theme", "");
		if (themePackage == null || themePackage.equals("")) {
			themePackage = ThemeScanner.getBaseThemePackage(this);
		}
		changed = true;
		// The maker is fixed at 0 here; current_maker is not read.
		applyTheme(this, themePackage, 0);
		
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void applyTheme(Context context, String packageName, int maker) {
		ThemeControl.restartLauncher(context, packageName, maker, null);
		// Sets RESULT_OK without finishing, so the activity stays open.
		setResult(Activity.RESULT_OK);
	}
}
