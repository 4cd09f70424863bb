/*
 * Wraps a private SharedPreferences file, named "setting" unless the caller gives another name,
 * and offers one shared instance for the process. Writes go through a single reused Editor and are
 * committed synchronously, each returning whether the commit succeeded.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SettingsPrefs {

    private static final Object lock = new Object();
    private static SettingsPrefs instance;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    
    public SettingsPrefs(Context context) {
        prefs = context.getSharedPreferences("setting", 0);
        editor = prefs.edit();
        editor.commit();
    }
    
    public SettingsPrefs(Context context,String settings) {
        prefs = context.getSharedPreferences(settings, 0);
        editor = prefs.edit();
        editor.commit();
    }
    
    /**
     * The first getInstance call fixes the file. Later calls to either overload return that same
     * instance and ignore their context and settings name.
     */
    public static SettingsPrefs getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
            	instance = new SettingsPrefs(context);
            }
        }
        return instance;
    }
    
    public static SettingsPrefs getInstance(Context context, String settings) {
        synchronized (lock) {
            if (instance == null) {
            	instance = new SettingsPrefs(context, settings);
            }
        }
        return instance;
    }
    
    /**
     * Synchronized so that concurrent writers cannot interleave edits on the shared Editor before
     * its commit.
     */
    public synchronized boolean remove(String name) {
    	editor.remove(name);
        return editor.commit();
    }
    
    public synchronized boolean putBoolean(String name, boolean value) {
    	editor.putBoolean(name, value);
        return editor.commit();
    }
    
    public boolean getBoolean(String name, boolean defaultValue) {
        return prefs.getBoolean(name, defaultValue);
    }
    
    public Map getAll(){
      return   prefs.getAll();
    }
}
