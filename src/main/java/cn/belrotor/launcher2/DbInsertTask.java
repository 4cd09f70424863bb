/*
 * Runnable that inserts one item's ContentValues through the notifying item URI and, on success,
 * writes the new row id back into the IconItemInfo.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

class DbInsertTask implements Runnable {
	final LauncherDbHelper owner;
	final ContentResolver resolver;
	final ContentValues values;
	final IconItemInfo item;
	final AtomItemInfo info;
	
	DbInsertTask(LauncherDbHelper owner, ContentResolver resolver,
			ContentValues values, IconItemInfo item, AtomItemInfo info) {
        this.owner = owner;
        this.resolver = resolver;
        this.values = values;
        this.item = item;
        this.info = info;
    }

    public void run() {
        try {
            Uri uri = resolver.insert(ItemUris.notifyUri, values);
            if (uri != null) {
                // The id is parsed from the second path segment of the returned URI, so segments x
                // and 42 give id 42. A null URI or any exception leaves the previous id in place.
                item.id = Integer.parseInt(uri.getPathSegments().get(1));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
