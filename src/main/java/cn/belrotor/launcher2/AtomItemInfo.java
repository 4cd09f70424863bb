/*
 * Holds what every icon item adds to ItemInfo: a picked icon path, icon effects, a loader, a
 * download flag, the taskbar order and a click weight. getIcon resolves the shown bitmap in three
 * tiers and fills the icon cache, while createIcon skips both the cache and the effects. The
 * taskbar order is written through the icon cache's item update, and clicks are counted in the
 * click history provider by intent URI. Parceling adds the custom title, icon path and effects
 * after the base fields, in a fixed order that reading must match.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.ui.ios.IconSchemeHelper;
import cn.belrotor.lib.IconComposer;
import cn.belrotor.lib.IconRule;

/**
 * Base of every icon item. Its icon is looked up in the cache, then taken from the icon the user
 * picked (customIconPath), then from the default icon with the item's effect rule. It also keeps
 * the taskbar order, the click history weight and the download state shown on the icon.
 */
public class AtomItemInfo extends ItemInfo {
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(AtomItemInfo.class);

    /**
     * Icon effects of this item, null when none apply. Kept in the icon pack's customicon table.
     */
    protected IconRule iconRule;
    /**
     * Scheme URI (theme://, apps:// or sg://) of the icon the user picked, null when none.
     */
    protected String customIconPath;
    ItemIconLoader iconLoader;
    private boolean downloading;

    AtomItemInfo() {
    }

    public AtomItemInfo(Intent intent) {
        super(intent);
    }

    public AtomItemInfo(ContentValues values) {
        super(values);
    }

    /**
     * The picked icon as its scheme gives it, without launcher styling; null without a path.
     */
    public Bitmap loadStoredIcon(LauncherApplication app, IconCache cache) {
        return customIconPath != null ? IconSchemeHelper.loadSchemeIcon(app, customIconPath) : null;
    }

    /**
     * The picked icon in launcher form; null without a path.
     */
    public Bitmap loadCustomIcon(LauncherApplication app, IconCache cache) {
        return customIconPath != null ? IconSchemeHelper.loadSchemeIconCached(app, customIconPath) : null;
    }

    /**
     * Cache, picked icon, then the default icon with this item's effects. Only a non-null result
     * is cached.
     */
    public Bitmap getIcon(LauncherApplication app, IconCache cache) {
        // A cache hit is returned as is, so a changed path or rule only shows once the cached
        // entry is gone.
        Bitmap icon = cache.getCachedIcon(this);
        if (icon == null) {
            icon = loadCustomIcon(app, cache);
            if (icon == null) {
                // Effects go only on the default icon, after decorateIcon; a picked icon is used
                // without them.
                icon = applyIconEffects(decorateIcon(app, cache.getDefaultIcon(this)));
            }
            // If every tier gives null nothing is cached, so the next call runs all the lookups
            // again.
            if (icon != null) {
                cache.cacheIcon(this, icon);
            }
        }
        return icon;
    }

    public Bitmap getDisplayIcon(LauncherApplication app, IconCache cache) {
        return getIcon(app, cache);
    }

    @Override
    public Bitmap loadIcon(LauncherApplication app, IconCache cache) {
        return getDisplayIcon(app, cache);
    }

    /**
     * The unstyled icon, bypassing the cache: the picked icon, else the default icon.
     */
    public Bitmap createIcon(LauncherApplication app, IconCache cache) {
        Bitmap icon = loadStoredIcon(app, cache);
        // Neither decorateIcon nor the effects apply here, and the result is never cached.
        return icon != null ? icon : cache.getDefaultIcon(this);
    }

    public Bitmap getFallbackIcon(LauncherApplication app, IconCache cache) {
        return createIcon(app, cache);
    }

    /**
     * Hook for subclasses that draw onto the default icon.
     */
    public Bitmap decorateIcon(LauncherApplication app, Bitmap origin) {
        return origin;
    }

    public Bitmap applyIconEffects(Bitmap icon) {
        // No rule leaves the icon untouched, and a null icon stays null.
        if (icon == null || iconRule == null) {
            return icon;
        }
        return IconComposer.getInstance().createScaledIcon(icon, iconRule, 0f);
    }

    public IconRule getIconRule() {
        return iconRule;
    }

    /**
     * An icon the item carries itself, drawn instead of the looked-up one; none here.
     */
    public Bitmap getOverlayIcon() {
        return null;
    }

    public String getCustomIconPath() {
        return customIconPath;
    }

    public void setCustomIconPath(String path) {
        customIconPath = path;
    }

    public int getCellY2() {
        return getCellY();
    }

    /**
     * An icon takes one cell, so spanX is not kept.
     */
    public void setLocation(long container, int screen, int cellX, int cellY, int spanX, long id) {
        setPlacement(container, screen, cellX, 0, cellY, installTime);
        setId(id);
    }

    void setTaskbarOrderAndSave(Context context, long order) {
        // The field changes first; only the taskbarOrder column goes to updateItem, so the item's
        // other stored columns keep their values.
        taskbarOrder = order;
        ContentValues values = new ContentValues();
        values.put("taskbarOrder", order);
        IconCache.getInstance(null).updateItem(this, values);
    }

    /**
     * Takes the item out of the taskbar order.
     */
    public void resetTaskbarOrder(Context context) {
        setTaskbarOrderAndSave(context, -1);
    }

    /**
     * Adds one history row per call, keyed by the intent's URI form; getWeight counts rows by that
     * same toUri(0) string, so both must build it alike. A null intent records nothing.
     */
    static void recordClick(Context context, Intent intent, long time) {
        if (intent != null) {
            ContentValues values = new ContentValues();
            values.put("intent", intent.toUri(0));
            values.put("clickTime", time);
            context.getContentResolver().insert(ClickHistoryUris.silentUri, values);
        }
    }

    /**
     * The number of recorded clicks on this item's intent, read once until resetWeight.
     */
    @Override
    public double getWeight(Context context) {
        // Only a negative weight triggers the query; once a count is read it is kept, so later
        // clicks do not change it. A null intent or cursor leaves the weight as it was.
        if (weight < 0 && intent != null) {
            Cursor c = context.getContentResolver().query(ClickHistoryUris.silentUri,
                    new String[] {"_id"}, "intent=?", new String[] {intent.toUri(0)}, null);
            if (c != null) {
                weight = c.getCount();
                c.close();
            }
        }
        return weight;
    }

    @Override
    public double getAverageWeight(Context context) {
        // Clamps at 0, so an item whose weight is still negative counts as having no clicks.
        return Math.max(0, getWeight(context));
    }

    public ItemIconLoader getIconLoader() {
        return iconLoader;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Must mirror writeToParcel: title, icon path, then rule, each after the base fields.
        customTitle = in.readString();
        customIconPath = in.readString();
        iconRule = in.readParcelable(IconRule.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(customTitle);
        out.writeString(customIconPath);
        // A null rule is written as null and reads back as null; a set rule is read with
        // IconRule's class loader.
        out.writeParcelable(iconRule, flags);
    }
}
