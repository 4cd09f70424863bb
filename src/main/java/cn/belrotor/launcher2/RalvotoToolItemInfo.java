/*
 * App item info for a built-in tool whose icon and title come from ShortcutRegistry. getIcon tries
 * the icon cache, then a custom icon, then the registry. Without an icon rule it takes the
 * registry's scaled icon; with one, the unscaled icon goes through applyIconEffects. A non-null
 * result is cached.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;
import cn.belrotor.launcher2.cache.IconCache;

public class RalvotoToolItemInfo extends AppItemInfo {
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(RalvotoToolItemInfo.class);

    RalvotoToolItemInfo() {
    }

    public RalvotoToolItemInfo(Intent intent) {
        super(intent);
    }

    public RalvotoToolItemInfo(ContentValues values) {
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
                    bitmap = ShortcutRegistry.getIcon(context, this);
                } else {
                    bitmap = applyIconEffects(ShortcutRegistry.getIconWithoutScaling(
                            context, this));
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
        Bitmap bitmap = super.loadStoredIcon(context, iconCache);
        // The fallback is the stored icon, else the registry's unscaled icon; it is not cached.
        return bitmap != null ? bitmap : ShortcutRegistry.getIconWithoutScaling(context, this);
    }

    private void loadTitle(LauncherApplication context) {
        // The registry title is applied only when no custom title exists and the lookup returns
        // non-null.
        if (!hasCustomTitle()) {
            String resolved = ShortcutRegistry.resolveIconTitle(context, this);
            if (resolved != null) {
                setCustomTitle(resolved, false);
            }
        }
    }

    @Override
    public final boolean isBuiltIn() {
        return true;
    }
}
