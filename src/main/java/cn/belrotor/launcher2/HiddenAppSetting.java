/*
 * Shows three hidden-app settings and acts on taps. The first row clears both lock credentials,
 * turns "hide_password_switch" on and reloads the icon cache. The second row opens
 * SettingsLockActivity with request 81, and that activity's result decides whether the garden
 * stays locked. The third row has no tap action here. Preferences come from the private
 * "home_settings" file opened in onCreate, which the click and result handlers write to, so
 * onCreate must run before them.
 */
package cn.belrotor.launcher2;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.belrotor.launcher2.cache.IconCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.ralvoto.launcher6i.R;

public class HiddenAppSetting extends ListActivity {

    /**
     * Each row pairs a title string with its description string. The row index is the position
     * onListItemClick switches on, so reordering rows changes which action a tap runs.
     */
    static final int[][] settingItems = {
        {R.string.hide_setting_clear, R.string.hide_setting_clear_des},
        {R.string.hide_setting_security, R.string.hide_setting_security_des},
        {R.string.hide_setting_friendly, R.string.hide_setting_friendly_des},
    };

    static final int[] emptyIntArray = {};

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("home_settings", Context.MODE_PRIVATE);
        setTitle(R.string.garden_list_title);

        // One map per row, keyed "name" and "description", which are the keys the adapter binds to
        // R.id.name and R.id.description.
        List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
        for (int i = 0; i < settingItems.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("name", getString(settingItems[i][0]));
            item.put("description", getString(settingItems[i][1]));
            list.add(item);
        }

        ListAdapter adapter = new HiddenAppAdapter(this, this, list,
                R.layout.hideapp_setting,
                new String[]{"name", "description"},
                new int[]{R.id.name, R.id.description},
                emptyIntArray,
                R.layout.cooperator);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Taps beyond the three rows are ignored, and position 2 matches no case, so it does
        // nothing.
        if (position < settingItems.length) {
            switch (position) {
            case 0:
                // The garden's pattern and password are cleared, the garden opens without them
                // again ("hide_password_switch", which its guard reads) and the icon cache is
                // reloaded, so hidden apps show again.
                Launcher.lockController.clearCredential(0);
                Launcher.lockController.clearCredential(1);
                // commit writes synchronously, so the flag is stored before finish closes the
                // screen.
                prefs.edit().putBoolean("hide_password_switch", true).commit();
                IconCache.getInstance(null).reload();
                finish();
                break;
            case 1:
                Intent intent = new Intent();
                intent.setClass(HiddenAppSetting.this, SettingsLockActivity.class);
                // Request code 81 is the value onActivityResult tests before locking the garden.
                this.startActivityForResult(intent, 81);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK (-1) from request 81 puts the garden behind the lock (hidden apps no
        // longer without password). Any other result, including a cancelled lock screen, clears
        // both slots and lets the garden open without one.
        if(81 == requestCode && -1 == resultCode) {
            prefs.edit().putBoolean("hide_password_switch", false).commit();
        }else{
            Launcher.lockController.clearCredential(0);
            Launcher.lockController.clearCredential(1);
            prefs.edit().putBoolean("hide_password_switch", true).commit();
        }
    }
}
