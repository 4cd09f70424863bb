/*
 * Inserts loaded items that have no database id yet into the favorites table within one database
 * transaction, writing each assigned row id back onto its item. Afterwards, when sync is enabled,
 * the model's workspace items are passed to the db helper for syncing.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;

class SaveItemsRunnable implements Runnable {
	final LoaderThread loader;
    final ArrayList task;
    final ContentResolver resolver;
    
    SaveItemsRunnable(LoaderThread loader, ArrayList list, ContentResolver r) {
    	this.loader = loader;
        this.task = list;
        this.resolver = r;
    }
    
    @Override
    public void run() {
        LauncherProvider.getDatabase().beginTransaction();
        ContentValues values = new ContentValues();
        for (Object item : task) {
            // only items that have no database id yet are inserted
            if (((ItemInfo)item).getId() == -1L) {
                // One ContentValues is reused for every insert and cleared afterwards; the lock on
                // LauncherModel.class is held while it is filled and written.
                synchronized(LauncherModel.class) {
                    ((ItemInfo)item).writeToValuesAt(values, ((ItemInfo)item).getContainer(), ((ItemInfo)item).getScreen(), ((ItemInfo)item).getCellX());
                    // The silent URI carries notify=false, so the rows are inserted without the
                    // notify flag.
                    Uri uri = resolver.insert(FavoritesUris.silentUri, values);
                    // The new id is the second path segment; for example, a returned URI with path
                    // favorites/42 yields 42. A null URI leaves the id at -1.
                    if (uri != null) {
                        ((ItemInfo)item).setId(Long.parseLong(uri.getPathSegments().get(1)));
                    }
                    values.clear();
                }
            }
        }

        // The transaction is marked successful only after every insert in the loop has run.
        LauncherProvider.getDatabase().setTransactionSuccessful();
        LauncherProvider.getDatabase().endTransaction();
        
        // Sync needs both the global flag and a non-null db helper.
        if (LauncherApplication.isSyncEnabled()) {
            LauncherDbHelper dbHelper = LauncherModel.application.getDbHelper();
            if (dbHelper != null) {
                dbHelper.sync(loader.model.workspaceItems);
            }
        }
    }
}
