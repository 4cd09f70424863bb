/*
 * Runnable that updates one item row through the silent item URI, applying the given
 * ContentValues.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;

class DbUpdateTask implements Runnable {
	final LauncherDbHelper owner;
	final ContentResolver resolver;
	final ContentValues values;
	final String[] selectionArgs;
	
	DbUpdateTask(LauncherDbHelper owner, ContentResolver resolver,
			ContentValues values, String[] selectionArgs) {
        this.owner = owner;
        this.resolver = resolver;
        this.values = values;
        this.selectionArgs = selectionArgs;
    }

    public void run() {
        try {
            // The selection has a single placeholder, so selectionArgs must supply one value, the
            // row id as a string such as "7". Any exception is printed and swallowed.
            resolver.update(ItemUris.silentUri, values, "_id=?", selectionArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
