/*
 * Launcher settings screen backed by the "home_settings" shared preferences file. onCreate loads
 * the preference XML and applies one-time defaults from LauncherConfig. It hides the sensor switch
 * on pads and removes the keys listed in config.hiddenSettings. It then wires click listeners,
 * only for the groups that remain. Helper methods start related activities or post messages to the
 * running Launcher, and onActivityResult continues a flow when a child activity returns OK.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.widget.Toast;

import cn.belrotor.launcher2.util.LockController;
import cn.belrotor.launcher2.util.Logger;

import mobi.ralvoto.launcher6i.R;

public class Settings extends PreferenceActivity {
    SharedPreferences prefs;

    public LauncherChooserHelper launcherChooser;
    
    protected String[] sortOptions = new String[]{"system priority"
    		, "alphabetical"
    		, "installation time"
    		, "frequency of use"
    };

    /**
     * Opens "home_settings" lazily in private mode. This is the same name onCreate gives the
     * PreferenceManager, so getPrefs and the XML-backed preferences share one file.
     */
    public SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = getSharedPreferences("home_settings",Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private void setupIconSort() {
        // Each setup method looks up its own key and adds a listener only if that key was not
        // removed by the hidden settings.
        Preference pref = findPreference("icon_sort");
        if (pref != null) {
            pref.setOnPreferenceClickListener(new IconSortClickListener(this));
        }
    }
    
    private void setupLauncherChooser() {
        Preference pref = findPreference("launcher_chooser");
        if (pref != null) {
            launcherChooser = new LauncherChooserHelper(this);
            // The intent is attached to the preference, but because onPreferenceTreeClick always
            // returns true, the framework does not start it by itself.
            pref.setIntent(new Intent(this, ClearPreferredLauncher.class));
            pref.setOnPreferenceClickListener(new LauncherChooserClickListener(this, pref));
        }
    }

    private boolean hasPreference(String key) {
        Preference pref = findPreference(key);
        return pref != null;
    }

    private void setupBackup() {
        Preference pref = findPreference("settings_backup");
        if (pref != null) {
            // When no backup date is returned, the summary shows the prefix followed by a
            // description instead of a date.
            String backupDate = ItemDataBackup.getBackupDate("ralvoto_launcher_backup");
            if (backupDate != null) {
                pref.setSummary(getString(R.string.backup_prefix) + backupDate);
            } else {
                pref.setSummary(getString(R.string.backup_prefix)
                        + getString(R.string.settings_store_desc));
            }
            pref.setOnPreferenceClickListener(new BackupClickListener(this));
        }
    }

    private void setupRestore() {
        Preference pref = findPreference("settings_restore");
        if (pref != null) {
            pref.setOnPreferenceClickListener(new RestoreClickListener(this));
        }
    }

    private void setupReset() {
        Preference pref = findPreference("settings_reset");
        if (pref != null) {
            pref.setOnPreferenceClickListener(new ResetClickListener(this));
        }
    }

    private void setupExtras() {
    }

    private void setupAppLock() {
        Preference preference = findPreference("applock_chooser");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new AppLockClickListener(this));
        }
    }
    
    private void setupGarden() {
    	 Preference preference = findPreference("garden_chooser");
         if (preference != null) {
             preference.setOnPreferenceClickListener(new GardenClickListener(this));
         }
    }
    
    private void setupPad() {
    	// The cast assumes pad_switch is a CheckBoxPreference in the XML.
    	CheckBoxPreference pref = (CheckBoxPreference) findPreference("pad_switch");
    	if (pref != null) {
            pref.setOnPreferenceClickListener(new PadSwitchClickListener(this, pref));
        }
    }
    
    /**
     * Searches one level down only. It casts each top-level entry to PreferenceGroup, removes the
     * first match and stops, so a key under several categories loses only its first instance.
     */
    private void removePreferenceByKey(PreferenceScreen ps,String key){
        int n = ps.getPreferenceCount();
        for (int i=0;i<n;i++){
            Preference pref = ((PreferenceGroup)ps.getPreference(i)).findPreference(key);
            if (pref != null){
                ((PreferenceGroup)ps.getPreference(i)).removePreference(pref);
                Logger.debug("LAUNCHER_SETTINGS","remove preference "+key);
                break;
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before addPreferencesFromResource so the loaded preferences read and
        // write "home_settings".
        getPreferenceManager().setSharedPreferencesName("home_settings");
        // Load the settings from an XML resource
        prefs = getPrefs();
        addPreferencesFromResource(R.xml.settings_preference);

        PreferenceScreen ps = getPreferenceScreen();
        LauncherConfig config = LauncherConfig.getInstance(this);
        
        // The marker is written first, so this block runs once per preferences file. Unchecking a
        // CheckBoxPreference persists false for each key in defaultOffSettings.
        if (!prefs.contains("settings_has_preference_file")){
            prefs.edit().putBoolean("settings_has_preference_file", true).commit();
            String[] items = config.defaultOffSettings;
            if (items != null){
                final int length = items.length;
                for (int i=0; i < length; ++i) {
                    final String itemKey = items[i];
                    Preference p = (findPreference(itemKey));
                    if (p != null && (p instanceof CheckBoxPreference)){
                        CheckBoxPreference cp = (CheckBoxPreference)p;
                        cp.setChecked(false);
                    }
                }
            }
        }
        // On a pad, sensor_switch is stored as unchecked before it is removed from the screen, so
        // the saved value stays false even though the option is hidden.
        if ( LauncherConfig.isPad )
        {
        	CheckBoxPreference p = (CheckBoxPreference) findPreference("sensor_switch");
        	if (p != null) {
        		p.setChecked(false);
                }
        	removePreferenceByKey(ps, "sensor_switch");
        }
        String[] items = config.hiddenSettings;
        if (items != null){
            final int length = items.length;
            for (int i=0; i < length; ++i) {
                final String itemKey = items[i];
                Preference p = findPreference(itemKey);
                if (p != null){
                    // Categories are direct children of the screen and are removed there. Other
                    // keys are removed from the category that holds them.
                    if (p instanceof PreferenceCategory){
                        ps.removePreference(p);
                    } else {
                        removePreferenceByKey(ps, itemKey);
                    } 
                }
            }
        }
        // Kept in line with LauncherConfig.isPad on every start, whatever was stored before.
        CheckBoxPreference pPad = (CheckBoxPreference) findPreference("pad_switch");
        if (pPad != null ){
        	pPad.setChecked(LauncherConfig.isPad);
        }
        // These four values are overwritten on every onCreate.
        SharedPreferences.Editor edInit = getPrefs().edit();
        edInit.putString("settings_backup", "0");
        edInit.putLong("settings_restore", -1);
        edInit.putLong("settings_delete", -1);
        edInit.putString("settings_reset", "0");
        edInit.commit();
        
        // Each group of listeners is wired only when its parent group key is still on the screen
        // after hiding.
        if (hasPreference("preferences")) {
        setupPad();
        }
        if (hasPreference("desktop_layout")) {
        setupIconSort();
        }
        
        if (hasPreference("app_access_controll")) {
        setupAppLock();
        
        setupGarden();
        }
        
        if (hasPreference("desktop_management")) {
        setupLauncherChooser();
        }
        if (hasPreference("settings_backup_set")) {
        	
        setupBackup();
        setupRestore();
        setupReset();
        }
        
        setupExtras();

    }

    protected void startAppLockSelector() {
        // The intent gets Enabled=true only when applock_switch is on, the SD card is mounted and
        // a lock is set. An unmounted card also shows a centered error toast.
        boolean enabled = getPrefs().getBoolean("applock_switch", false);
        Intent i = new Intent(this, ApplicationSelector.class);
    
        if ( !LockController.isSdCardMounted() ){
            Toast toast = Toast.makeText(getApplicationContext(), R.string.applock_sd_error, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            enabled = false;
        }
        if ( enabled && Launcher.lockController.isLockSet() ){
            i.putExtra("Enabled", true);
        } else {
            i.putExtra("Enabled", false);
        }
        startActivity(i);
    }

    final void startHiddenApps() {
        startActivity(new Intent(this, HiddenAppSetting.class));
    }

    /**
     * Sends the launcher's handler a message (16 sort, arg1 the order; 17 restore; 19 reset), then
     * brings the launcher to the front, where the result shows.
     */
    void sendToLauncher(int what, int arg1) {
        // If no Launcher is available, the message is skipped, but the Launcher activity is still
        // brought forward.
        Launcher launcher = ((LauncherApplication) getApplication()).getLauncher();
        if (launcher != null) {
            launcher.getHandler().sendMessage(Message.obtain(launcher.getHandler(), what, arg1, 0));
        }
        startActivity(new Intent(this, Launcher.class));
    }

    protected void startLockSettings(){
    	Intent i = new Intent(this, SettingsLockActivity.class);
    	startActivity(i);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        // Always reports the click as handled, so the framework's fallback of starting a
        // preference's own intent never runs. Clicks act through the listeners set in onCreate.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Each branch runs only on RESULT_OK: 100 closes settings, 4 opens the app lock selector,
        // 5 opens hidden apps, and 80 opens the lock settings. Other results reach only the
        // superclass.
        if ( requestCode == 100 && resultCode == RESULT_OK ){
            finish();
        }else if ( 4 == requestCode && RESULT_OK == resultCode ){
            startAppLockSelector();
        }else if ( 5 == requestCode && RESULT_OK == resultCode ){
            startHiddenApps();
        }else if ( 80 == requestCode && RESULT_OK == resultCode ){
            startLockSettings();
        }
        super.onActivityResult(requestCode,resultCode,data);
    }
 
}
