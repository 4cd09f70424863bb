/*
 * Custom shortcut item whose title and icon come from ShortcutRegistry unless the item has its
 * own; it always reports itself empty, and the title is resolved each time it is loaded from a
 * cursor.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.IconCache;

public class CustomItemInfo extends CustomShortcutInfo implements Cloneable{
	public static final Parcelable.Creator CREATOR = new ItemInfoCreator(CustomItemInfo.class);

    CustomItemInfo(){
    }
	
    public CustomItemInfo(Intent intent) {
    	super(intent);
    }
    
    public CustomItemInfo(ContentValues values){
    	super(values);
    }
    
    @Override
    public void loadFromCursor(LauncherApplication context, Cursor c, ContentValues values){
    	super.loadFromCursor(context, c, values);
    	resolveTitle(context);
    }
    
    
    /**
     * Only items without a custom title take the registry title; a null result leaves the title
     * unchanged.
     */
    private void resolveTitle(LauncherApplication context){
        if(!this.hasCustomTitle()){
			String title = 
				ShortcutRegistry.resolveIconTitle(context, (ItemInfo) this);
			if(title!=null){
				this.setTitleAndPersist(title, false);
			}
        }
    }
    
    
    /**
     * Looks up the cache, then the item's custom icon, then the registry: the scaled icon when
     * there is no icon rule, or the unscaled one with the rule's effects applied. Any non-null
     * result is cached, so later calls return the cached bitmap.
     */
    @Override
    public Bitmap loadIcon(LauncherApplication context, IconCache cache) {
    	Bitmap origin = cache.getCachedIcon(this);
    	if(origin==null){
    		origin = super.loadCustomIcon(context,cache);
    		if(origin==null){
    			if(this.iconRule==null){
    				origin = ShortcutRegistry.getIcon(context, this);
    			}else{
    				origin = ShortcutRegistry.getIconWithoutScaling(context, this);
    				origin = applyIconEffects(origin);
    			}
    		}
    		if(origin!=null){
    			cache.putIcon(this, origin);
    		}
    	}
    	return origin;
    }
    
    
    /**
     * Unlike loadIcon, the result here is neither cached nor given icon effects.
     */
    @Override
    public Bitmap createIcon(LauncherApplication context, IconCache cache) {
    	Bitmap origin = super.loadStoredIcon(context,cache);
    	if(origin==null){
    		origin = ShortcutRegistry.getIconWithoutScaling(context, this);
    	}
    	return origin;
    }
    

    @Override
    public final boolean isEmpty(){
    	return true;
    }
}
