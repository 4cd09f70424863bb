/*
 * Base activity for launcher screens: it records the most recently resumed instance in a static
 * field, reloads the animation setting on each resume, and adds a transition animation to
 * startActivity calls while that setting is on. launchGuarded reduces an intent to a package/class
 * key with splitComponent, looks that key up in the app-lock provider, and either launches
 * directly or hands the intent to Launcher.appLock. onActivityResult handles request code 4, the
 * same code passed to startVerification, and starts the intent carried in the result.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.util.List;

import mobi.ralvoto.launcher6i.R;

public class CommonActivity extends MultiLanguageBaseActivity {
	/**
	 * Assigned in onResume and not reset elsewhere in this class, so it points at the last resumed
	 * instance.
	 */
	public static CommonActivity currentActivity = null;
	public static final String[] idProjection = new String[] {
		"_id"
    };
	
	private boolean effectsEnabled = true;

	@Override
	protected void onResume() {
		super.onResume();
        currentActivity = this;
        loadEffectsSetting();
    }
    
    /**
     * Returns {package, class} for an intent with a component; otherwise result[0] holds a single
     * identifying string and result[1] stays empty.
     */
    public static String[] splitComponent(Intent srcIntent) {
        String[] result = { "", "" };
        ComponentName componentName = srcIntent.getComponent();
        
        if (componentName != null) {
        	//正常的Intent
            result[0] = componentName.getPackageName();
            result[1] = componentName.getClassName();
        } else if (srcIntent.toUri(0).contains("launchFlags") && srcIntent.toUri(0).contains("sourceBounds")) {
            Intent intent = new Intent();
            intent = (Intent) srcIntent.clone();
            StringBuffer strBuf = new StringBuffer();
            String[] params = intent.toUri(0).split(";");
            if (params.length > 0) {
                for (int i = 0 ;i < params.length;i++){
                    if (!params[i].contains("launchFlags") && !params[i].contains("sourceBounds")){
                        strBuf.append(params[i]);
                        if (i < params.length-1) strBuf.append(";");
                    }
                }
                result[0] = strBuf.toString();
            }
        } else if ("shortcut.browser.espierhome".equals(srcIntent.getStringExtra("type"))
                ||"shortcut.browser.ralvoto".equals(srcIntent.getStringExtra("type"))) {
            result[0] = srcIntent.getStringExtra("type");
        } else {
           result[0] = srcIntent.toUri(0);
        }

        // Intents aimed at the applications provider's launcher carry the real target in the data
        // path; e.g. /applications/com.foo/com.foo.Main gives {com.foo, com.foo.Main}, and any
        // other shape gives two empty strings.
        if (result[0].equals("com.android.providers.applications") && result[1].equals("com.android.providers.applications.ApplicationLauncher")){
            List<String> pathStrs = srcIntent.getData().getPathSegments();
            if (pathStrs.size() == 3 && pathStrs.get(0).equals("applications")){
                result[0] = pathStrs.get(1);
                result[1] = pathStrs.get(2);
            } else {
                result[0] = "";
                result[1] = "";
            }
        }
        return result;
    }
    
    public void launchGuarded(Intent intent) {
		
        SharedPreferences settings = getSharedPreferences("home_settings", 0);
        // Lock checking is on unless the preference is explicitly false.
        if (!settings.getBoolean("applock_switch", true)) {
            startActivity(intent);
            return;
        }

		String[] appInfo = splitComponent(intent);

		ContentResolver cr = getContentResolver();
		String selection = "pkgName=? AND className=?";
		String[] selectionArgs = { appInfo[0], appInfo[1] };
		
		// Any matching row marks the app locked; if the query returns null, the app launches
		// without a check.
		Cursor c = cr.query(AppLockUris.notifyUri, idProjection, selection, selectionArgs, null);
		if (null != c) {
			boolean locked = c.getCount() > 0;
			c.close();
			if (locked) {
				// When startVerification returns false the intent launches at once; otherwise the
				// launch waits for the request code 4 result.
				if (!Launcher.appLock.startVerification(this, 4, intent, null, null)) {
			        startActivity(intent);
					overridePendingTransition(R.anim.scale, R.anim.fade_out_slow);
				}
				return;
			}
		}
        startActivity(intent);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		if (isEffectsEnabled()) {
			overridePendingTransition(R.anim.app_fade_in_fast, R.anim.zoomout);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 4: {
			if (Activity.RESULT_OK == resultCode) {
				// On RESULT_OK, data is expected to be non-null and to carry the target under
				// appIntent.
				Intent intent = data.getParcelableExtra("appIntent");
				startActivity(intent);
			}
			break;
		}
		default: break;
		}
	}
	
	private void loadEffectsSetting(){
		effectsEnabled = SettingsHelper.getInstance(this).getPreferences()
				.getBoolean("effects_ani_switch", true);
	}
	
	public boolean isEffectsEnabled(){
		return effectsEnabled;
	}

}
