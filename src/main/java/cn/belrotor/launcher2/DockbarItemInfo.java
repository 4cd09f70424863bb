/*
 * Item info for a dock entry that builds its icon and title on demand. getIcon tries the icon
 * cache, then a custom icon, then the cache's default icon, passed through applyIconEffects when
 * an icon rule is set. Any non-null result is cached, so later calls stop at the first step.
 * Loading from a cursor also fills the title from ToolbarManager when no custom title exists.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;
import cn.belrotor.launcher2.cache.IconCache;

public class DockbarItemInfo extends CustomShortcutInfo implements Cloneable {
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(DockbarItemInfo.class);

    public DockbarItemInfo() {
        super();
    }

    public DockbarItemInfo(Intent intent) {
        super(intent);
    }

    public DockbarItemInfo(ContentValues values) {
        super(values);
    }

    @Override
    public void loadFromCursor(LauncherApplication context, Cursor c, ContentValues values) {
        super.loadFromCursor(context, c, values);
        loadTitle(context);
    }

    @Override
    public Bitmap getIcon(LauncherApplication context, IconCache iconCache) {
        Bitmap bitmap = iconCache.getCachedIcon(this);
        if (bitmap == null) {
            bitmap = super.loadCustomIcon(context, iconCache);
            if (bitmap == null) {
                if (iconRule == null) {
                    bitmap = iconCache.getDefaultIcon(this);
                } else {
                    bitmap = applyIconEffects(iconCache.getDefaultIcon(this));
                }
            }
            if (bitmap != null) {
                iconCache.cacheIcon(this, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public Bitmap getFallbackIcon(LauncherApplication context, IconCache iconCache) {
        // The fallback is the stored icon, else the cache's default icon; nothing is written to
        // the cache here.
        Bitmap bitmap = super.loadStoredIcon(context, iconCache);

        if (null == bitmap) {
            bitmap = iconCache.getDefaultIcon(this);
        }

        return bitmap;
    }

    private void loadTitle(LauncherApplication context) {
        // A label from ToolbarManager is applied only when no custom title exists and the lookup
        // returns non-null.
        if (!hasCustomTitle()) {
            String customName = ToolbarManager.getShortcutLabel(context, this);
            if (null != customName) {
                setCustomTitle(customName, false);
            }
        }
    }
}
