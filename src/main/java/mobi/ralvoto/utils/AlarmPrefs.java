/*
 * Stores boolean and long values in a private SharedPreferences file. The file name and every key
 * are the string form of the hash code of the device id joined with the given name. Booleans are
 * written as the hashed form of true or false. They are read back by comparing with the hashed
 * form of true, so any other stored string reads as false.
 */
package mobi.ralvoto.utils;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.ralvoto.rating.DeviceInfo;

public class AlarmPrefs {

	/**
	 * The same name on the same device always gives the same key, because only the 32-bit hash
	 * code of the joined string is kept.
	 */
	public static String makeKey(Context context, String key) {
		return String.valueOf((DeviceInfo.getId(context) + key).hashCode());
	}

	public static boolean getFlag(Context context, String key, boolean defValue) {
		String key2 = makeKey(context, key);
		// The default is hashed the same way. A missing entry with defValue true therefore still
		// equals the hashed true and returns true.
		String value = makeKey(context, Boolean.toString(defValue));
		SharedPreferences sp = context.getSharedPreferences(makeKey(context, "alarm"), context.MODE_PRIVATE);
		String result = sp.getString(key2, value);
		return result.equals((makeKey(context, Boolean.toString(true))));
	}
	
	public static void putFlag(Context context, String key, boolean value){
		String key2 = makeKey(context, key);
		String value2 = makeKey(context, Boolean.toString(value));
		SharedPreferences sp = context.getSharedPreferences(makeKey(context, "alarm"), context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key2, value2);
        ed.commit();
	}
	
	/**
	 * Only the key is hashed here; long values are stored and read unchanged.
	 */
	public static Long getLong(Context context, String key, Long defValue) {
		String key2 = makeKey(context, key);
		SharedPreferences sPreferences = context.getSharedPreferences(makeKey(context, "alarm"), context.MODE_PRIVATE);
		return sPreferences.getLong(key2, defValue);
	}
	
	public static void putLong(Context context, String key, Long value){
		String key2 = makeKey(context, key);
		SharedPreferences sp = context.getSharedPreferences(makeKey(context, "alarm"), context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putLong(key2, value);
        ed.commit();
	}
}
