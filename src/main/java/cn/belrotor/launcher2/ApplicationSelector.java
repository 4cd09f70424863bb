/*
 * Builds one row per launchable activity, each row a map holding its ResolveInfo, and a parallel
 * list of locked states read from the applock table. The two lists share indices, so entry i of
 * apps matches entry i of enabledStates, and both are handed to the adapter. The list stays
 * disabled while the app lock is off. onPause writes every row back, so the table follows the
 * checks each time the screen goes to the background.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.ralvoto.launcher6i.R;

/**
 * The app lock's picker, started with the extra "Enabled" (the switch's state). Its switch turns
 * the app lock off, or on through the settings lock (request 81); the apps checked in its list are
 * locked, as rows (pkgName, className) of the applock table, when the screen is left.
 */
public class ApplicationSelector extends Activity {
    /**
     * Matches one table row by package and activity class; key builds the two arguments in this
     * order.
     */
    private static final String SELECTION = "pkgName=? AND className=?";

    AbsListView appList;
    /**
     * One Boolean per app, in the same order as apps; shared with the adapter and the item click
     * listener, and read back in onPause.
     */
    final List enabledStates = new ArrayList();
    private final List<Map<String, Object>> apps = new ArrayList<Map<String, Object>>();
    private AppLockToggle toggle;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_selector);
        preferences = getSharedPreferences("home_settings", MODE_PRIVATE);

        for (ResolveInfo info : AllAppsList.findActivities((LauncherApplication) getApplication(), null)) {
            Map<String, Object> app = new HashMap<String, Object>();
            app.put("ResolveInfo", info);
            apps.add(app);
            // Any row for this package and class means the app is locked; a null cursor counts as
            // unlocked.
            Cursor c = getContentResolver().query(AppLockUris.notifyUri, CommonActivity.idProjection, SELECTION, key(info), null);
            enabledStates.add(c != null && c.getCount() > 0);
            if (c != null) {
                c.close();
            }
        }
        boolean enabled = getIntent().getBooleanExtra("Enabled", false);
        appList = (ListView) findViewById(R.id.app_list);
        // A disabled list takes no taps, so apps cannot be checked while the app lock is off.
        appList.setEnabled(enabled);
        appList.setAdapter(new AppSelectorAdapter(this, apps, enabledStates));
        appList.setOnItemClickListener(new ToggleItemClickListener(this));
        toggle = (AppLockToggle) findViewById(R.id.applock_toggle);
        toggle.setChecked(enabled);
        toggle.setOnClickListener(new AppLockSwitchListener(this, toggle, preferences));
    }

    private static String[] key(ResolveInfo info) {
        ActivityInfo activity = info.activityInfo;
        return new String[] { activity.packageName, activity.name };
    }

    /** A lock set in the settings lock turns the app lock on. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed request 81 turns the lock on; a cancelled one leaves the switch, the
        // preference and the list as they were.
        if (requestCode == 81 && resultCode == RESULT_OK) {
            preferences.edit().putBoolean("applock_switch", true).commit();
            toggle.setChecked(true);
            appList.setEnabled(true);
            ((BaseAdapter) appList.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ContentResolver resolver = getContentResolver();
        // Each app's rows are deleted and a row is inserted only when it is checked, so the table
        // ends with one row per checked app whatever it held before. For example, an unchecked app
        // that had a row loses it, and a checked app with none gains one.
        for (int i = 0; i < apps.size(); i++) {
            String[] key = key((ResolveInfo) apps.get(i).get("ResolveInfo"));
            resolver.delete(AppLockUris.notifyUri, SELECTION, key);
            if ((Boolean) enabledStates.get(i)) {
                ContentValues values = new ContentValues();
                values.put("pkgName", key[0]);
                values.put("className", key[1]);
                resolver.insert(AppLockUris.notifyUri, values);
            }
        }
    }
}
