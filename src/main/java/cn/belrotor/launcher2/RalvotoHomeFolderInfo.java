/*
 * Folder item info that reports itself as built in. Its title is resolved through ShortcutRegistry
 * after loading from a cursor. Unlike the tool item, it replaces any existing custom title
 * whenever the lookup returns non-null. Icon loading is left to FolderInfo.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import cn.belrotor.launcher2.cache.IconCache;

public class RalvotoHomeFolderInfo extends FolderInfo {

    public RalvotoHomeFolderInfo(Intent intent) {
        super(intent);
    }

    public RalvotoHomeFolderInfo(ContentValues values) {
        super(values);
    }

    @Override
    public void loadFromCursor(LauncherApplication context, Cursor c, ContentValues values) {
        super.loadFromCursor(context, c, values);
        loadTitle(context);
    }

    @Override
    public Bitmap getIcon(LauncherApplication context, IconCache iconCache) {
        return super.getIcon(context, iconCache);
    }

    @Override
    public final boolean isBuiltIn() {
        return true;
    }

    public void loadTitle(LauncherApplication context) {
        String fullName = ShortcutRegistry.resolveIconTitle(context, this);
        if (null != fullName) {
            setCustomTitle(fullName, false);
        }
    }
}
