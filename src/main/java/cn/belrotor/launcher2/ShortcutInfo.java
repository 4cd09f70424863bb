/*
 * Launcher item for a shortcut intent that adds an optional icon resource (package and resource
 * name), an optional custom bitmap and its own copy of the cell row. It is stored through
 * ContentValues and cursors, and through a Parcel. The intent extra
 * "mobi.ralvoto.launcher.customicon" marks when a custom bitmap is present. getIcon and
 * getDisplayIcon resolve a bitmap by falling back in turn through the custom icon, the stored
 * icon, the icon cache, the other package's resource and the intent or component icon.
 * getDisplayIcon also decides whether to decorate the result and whether to cache it.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.ui.ios.IconSchemeHelper;
import cn.belrotor.launcher2.util.LauncherUtils;

/**
 * Represents an intent to launch at the top level.
 */
public class ShortcutInfo extends AtomItemInfo implements Cloneable {
    /**
     * Icon resource of the shortcut, may be null.
     */
    private Intent.ShortcutIconResource iconResource;

    /**
     * Set by setCustomIcon, or loaded from a cursor or parcel when the custom-icon extra is true.
     */
    private Bitmap customIcon;

    public static final Parcelable.Creator CREATOR =
            new ItemInfoCreator(ShortcutInfo.class);

    /**
     * Starts at -1. setCellY, setLocation and loadFromCursor update it, and writeToValuesAt stores
     * it under "cellY".
     */
    private int cellY2 = -1;
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneShortcut();
    }

    @Override
    public ItemInfo copy() throws CloneNotSupportedException {
        return cloneShortcut();
    }

    ShortcutInfo() {
    }

    public ShortcutInfo(ContentValues values) {
        super(values);
        // Both public constructors clear marked after the superclass has filled the item.
        marked = false;
    }

    public ShortcutInfo(Intent intent) {
        super(intent);
        marked = false;
    }

    @Override
    public void loadFromCursor(LauncherApplication app, Cursor c, ContentValues maps) {
        super.loadFromCursor(app, c, maps);

        // Each maps entry gives the cursor column index for a column name.
        cellY2 = c.getInt(maps.getAsInteger("cellY"));

        // The icon blob column is read only when the intent carries the custom-icon flag.
        if (intent.getBooleanExtra("mobi.ralvoto.launcher.customicon", false)) {
            int idx = maps.getAsInteger("icon");
            customIcon = IconCache.getInstance(app).loadIconFromCursor(c, idx);
        }

        int iconType = c.getInt(maps.getAsInteger("iconType").intValue());
        // Type 0 is the value putIconFields writes with the package and resource names, so the
        // pair is restored only for that type.
        if (iconType == 0) {
            String packageName = c.getString(maps.getAsInteger("iconPackage").intValue());
            String resourceName = c.getString(maps.getAsInteger("iconResource").intValue());
            setIconResourceFrom(packageName, resourceName);
        }
    }

    public ShortcutInfo cloneShortcut() throws CloneNotSupportedException {
        return (ShortcutInfo) super.copy();
    }

    public void setIconResourceFrom(String packageName,String resourceName) {
        iconResource = new Intent.ShortcutIconResource();
        iconResource.packageName = packageName;
        iconResource.resourceName = resourceName;
    }

    /**
     * A non-null resource is written to the icon cache immediately through saveItem. A null one
     * only clears the field.
     */
    public void setIconResource(Intent.ShortcutIconResource iconRes) {
        this.iconResource = iconRes;
        if(iconResource != null) {
            ContentValues values = new ContentValues();
            putIconFields(values);
            IconCache.getInstance(null).saveItem(this, values);
        }
    }

    /**
     * Return the current icon resource.
     */
    public Intent.ShortcutIconResource getIconResource() {
        return iconResource;
    }

    @Override
    void writeToValuesAt(ContentValues values, long container, int screen, int cellX) {
        super.writeToValuesAt(values, container, screen, cellX);
        // Runs after the superclass so this class's own row value is the one stored as "cellY".
        values.put("cellY", cellY2);
        putIconFields(values);
        if (customIcon != null) {
            putIcon(values, customIcon);
        }
    }

    private void putIconFields(ContentValues values) {
        if (iconResource != null) {
            values.put("iconType", 0);
            values.put("iconPackage", iconResource.packageName);
            values.put("iconResource", iconResource.resourceName);
        }
    }

    @Override
    public String toString() {
        return "ShortcutInfo(title=" + (getTitle() != null ? getTitle() : "null") + ")";
    }

    public void setCustomIcon(Bitmap icon) {
        customIcon = icon;
        // The flag is set before the intent is turned into a URI, so the stored intent records
        // that a custom icon exists. The row is saved only when putIcon reports success.
        intent.putExtra("mobi.ralvoto.launcher.customicon", true);

        String iconString = intent != null ? intent.toUri(0) : null;
        ContentValues values = new ContentValues();
        values.put("intent", iconString);
        if (putIcon(values, customIcon)) {
            IconCache.getInstance(null).saveItem(this, values);
        }
        
    }

    @Override
    public Bitmap getIcon(LauncherApplication app,IconCache iconCache) {
        Bitmap icon = null;
        // With a custom icon, a stored copy wins and the in-memory bitmap is the fallback, and
        // neither is cached. Otherwise the chain is cache, stored icon, other package's resource,
        // then intent icon, and any hit is cached.
        if (customIcon != null) {
            // check if customIcon exists in db
            // if yes, return it, else using original customIcon
            (icon) = loadStoredIcon(app,iconCache);
            if (icon == null) {
            	icon = customIcon;
            }
        } else {
            icon = iconCache.getCachedIcon(this);
            if(icon == null) {
                icon = loadStoredIcon(app, iconCache);
                if (icon == null && iconResource != null) {
                    final PackageManager packageManager = app.getPackageManager();
                    try {
                        Resources resources = packageManager
                                .getResourcesForApplication(iconResource.packageName);
                        if (resources != null) {
                            // With null type and package, getIdentifier resolves only a fully
                            // qualified name of the form package:type/entry, and it returns 0 when
                            // nothing matches.
                            final int id = resources.getIdentifier(iconResource.resourceName, null,
                                    null);
                            if (id != 0) {
                                icon = LauncherUtils.drawableToBitmap(resources.getDrawable(id));
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }

                if (icon == null) {
                    icon = iconCache.loadIntentIcon(intent, this);
                }
                if (icon != null) {
                    iconCache.cacheIcon(this, icon);
                }
            }
            return icon;
        }
		return icon;
    }

    @Override
    public Bitmap getDisplayIcon(LauncherApplication app,IconCache iconCache) {
    	Bitmap icon = null;
        // With the icon cache enabled, the base icon comes from getIcon and then goes through
        // iconRule effects if set, or else through the cache's decoration.
        if( LauncherApplication.isIconCacheEnabled() ) {
            icon = getIcon(app, iconCache);
			if(iconRule!=null) {
				icon = applyIconEffects(icon);
			} else {
				icon = iconCache.decorate(this, icon);
			}
        } else {
            // doCache: 1 to store the result in the icon cache
            // doDecorate: 1 to decorate the icon before use
            int doCache = 1;
            // doCache is 1 to store the result, 0 to skip, and -1 when the icon already came from
            // the cache. doDecorate is 1 to decorate and 0 to use the bitmap as is.
            int doDecorate = 1;
	        if (customIcon != null) {
	            // check if customIcon exists in db
	            // if yes, return it, else using original customIcon
                icon = loadStoredIcon(app, iconCache);
                if (icon == null) {
                	icon = customIcon;
                    doCache = 0;
                } else {
                    doCache = 0;
                    // A stored custom icon whose scheme type is 0 is used without decoration.
                    if (IconSchemeHelper.getSchemeType(customIconPath) == 0) {
                        doDecorate = 0;
                    }
                }
	        } else {
	            icon = iconCache.getCachedIcon(this);
	            if(icon != null) {
                    // -1 is for this icon is just used the cache value
                    doDecorate = 0;
                    doCache = -1;
	            } else {
                    icon = loadStoredIcon(app, iconCache);
                    if (icon != null) {
                        if (IconSchemeHelper.getSchemeType(customIconPath) == 0) {
                            doDecorate = 0;
                        }
                    } else {
                        // if the icon resource is illegal, return default icon for this action.
                        if (iconResource != null) {
                            final PackageManager packageManager = app.getPackageManager();
                            try {
                                Resources resources = packageManager
                                        .getResourcesForApplication(iconResource.packageName);
                                if (resources != null) {
                                    final int id = resources.getIdentifier(iconResource.resourceName,
                                            null, null);
                                    if (id != 0) {
                                        icon = LauncherUtils.drawableToBitmap(resources.getDrawable(id));
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                        }

                        if (icon == null) {
                            // An icon found from the component is used undecorated. The
                            // default-icon fallback is decorated and cached.
                            icon = iconCache.loadComponentIcon(intent.getComponent() , this);
                            if(icon == null) {
                                icon = iconCache.loadDefaultIcon(intent);
                            } else {
                                doDecorate = 0;
                            }
                        }
                    }
	            }
	        }

	        if (icon != null) {
            	if(doDecorate == 1) {
                        // Decoration is keyed by the hash of the intent's URI string.
                        icon = app.applyCachedIcon(icon, this.intent.toUri(0).hashCode(), 0, this);
            	}
            	if(doCache == 1) {
            		iconCache.cacheIcon(this, icon);
            	}
	        }
        }

        return icon;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The presence marker and bitmap are read only when the flag is set. This must mirror
        // writeToParcel, or the parcel data that follows is misread.
        if (intent.getBooleanExtra("mobi.ralvoto.launcher.customicon", false) && in.readInt() != 0) {
            customIcon =  Bitmap.CREATOR.createFromParcel(in);
        }
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // If the flag is set, a presence marker is written, followed by the bitmap when
        // customIcon is not null.
        if (intent.getBooleanExtra("mobi.ralvoto.launcher.customicon", false)) {
            dest.writeInt(customIcon != null ? 1 : 0);
            if (customIcon != null) {
                customIcon.writeToParcel(dest, flags);
            }
        }
    }

    @Override
    public Bitmap getOverlayIcon() {
        // Returns the raw custom bitmap, or null when none is set.
        return customIcon;
    }
    
    @Override
    public void setCellY(int value) {
        this.cellY2 = value;
    }
    
    @Override
    public int getCellY2(){
        return this.cellY2;
    }

    @Override
    public void setLocation(long container, int screen, int cellX, int cellY,
            int spanX, long id) {
        super.setLocation(container, screen, cellX, cellY, spanX, id);
        // After the superclass stores the location, cellY2 is updated so later writes use the new
        // row.
        this.cellY2 = cellY;
    }
    
    public boolean isAllowedInTaskbar() {
        // Shortcuts are allowed in the taskbar unless the intent explicitly sets the extra to
        // false.
        return intent.getBooleanExtra("mobi.ralvoto.launcher.allowintaskbar", true);
    }
    
    @Override
    void setTaskbarOrderAndSave(Context context, long order) {
        super.setTaskbarOrderAndSave(context, order);

        // For a shortcut not allowed in the taskbar, the same order is also written to the
        // AppItemInfo found for its intent, if one exists.
        if ( !isAllowedInTaskbar() ){
            AppItemInfo info = IconCache.getInstance(null).getAppInfo(intent);
            if ( info != null ){
                info.setTaskbarOrder(context, order);
            }
        }
    }

}
