/*
 * Preference screen offering three lock choices (pattern, password, none), each with its own click
 * listener. Results come back through onActivityResult: an OK for request 80 starts lock setup
 * through the shared LockController under request code 81. An OK for 81 announces the chosen mode
 * and finishes with RESULT_OK. One SD-card error toast is reused and cancelled when the activity
 * stops.
 */
package cn.belrotor.launcher2;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.widget.Toast;

import cn.belrotor.launcher2.util.LockController;
import cn.belrotor.launcher2.util.LockPatternUtils;

import mobi.ralvoto.launcher6i.R;

public class SettingsLockActivity extends PreferenceActivity {
    
    private Preference nullPref;
    private Preference patternPref;
    private Preference passwordPref;
    
    /**
     * Static, so it is filled once per process from the first instance's resources, and later
     * instances reuse those strings.
     */
    private static String[] titles = null;
    
    /**
     * Passed as the third argument to startLockSetup. It is package-visible, so code outside this
     * class can set it.
     */
    int requestCode  = 0;
    
    LockController lockSettings = null;
    
    private Toast toast;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        if (titles == null ){
            titles = new String[] {
                    (String) this.getText(R.string.settings_lock_pattern_title),
                    (String) this.getText(R.string.settings_lock_password_title)
            };
        }
        lockSettings = Launcher.lockController;
        
        // Created once and reused, so cancel followed by show re-displays the same toast instead
        // of stacking new ones.
        toast = Toast.makeText(this, R.string.applock_sd_error, Toast.LENGTH_SHORT);
        
        getPreferenceManager().setSharedPreferencesName("home_settings");
        addPreferencesFromResource(R.xml.settings_lock_preference);
        
        patternPref = (Preference) findPreference("setlock_pattern");
        passwordPref = (Preference)findPreference("setlock_password");
        nullPref = (Preference)findPreference("setlock_null");
        
        // The preferences are used without null checks, so the XML must define all three keys.
        patternPref.setOnPreferenceClickListener(new PatternClickListener(this));
        passwordPref.setOnPreferenceClickListener(new PasswordClickListener(this));
        nullPref.setOnPreferenceClickListener(new NullClickListener(this));
        
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        toast.cancel();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        
        if ( 80 == requestCode && RESULT_OK == resultCode ){
            launchLockSetup();
        }else if ( requestCode == 81 && resultCode == RESULT_OK){
            // Lock mode 0 is announced as pattern, and any other value as password.
            if ( lockSettings.getLockMode() == 0 ){
                Toast.makeText(this, R.string.lockmode_pattern, Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, R.string.lockmode_password, Toast.LENGTH_SHORT).show();
            }
            setResult(RESULT_OK);
            finish();
        }
    }
    
    protected void launchLockSetup(){
        // Without mounted external storage, setup does not start and the error toast is shown
        // again.
        if ( LockPatternUtils.isExternalStorageMounted() ){
            lockSettings.startLockSetup(this, 81, requestCode);
        }else{
            toast.cancel();
            toast.show();
        }
    }
    
}
