/*
 * AtomItemInfo for custom shortcuts: the intent and ContentValues constructors set the inherited
 * marked flag to true, and the empty setMarked override keeps later calls from changing it.
 * Loading from a cursor and building or loading icons go straight to AtomItemInfo.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.IconCache;

public class CustomShortcutInfo extends AtomItemInfo {
	public static final Parcelable.Creator CREATOR = new ItemInfoCreator(CustomShortcutInfo.class);

    /**
     * Leaves marked at its inherited value, unlike the other constructors.
     */
    CustomShortcutInfo(){
    }
	
    public CustomShortcutInfo(Intent intent) {
    	super(intent);
    	marked = true;
    }
    
    public CustomShortcutInfo(ContentValues values){
    	super(values);
    	marked = true;
    }
    
    @Override
    public void loadFromCursor(LauncherApplication context, Cursor c, ContentValues values){
    	super.loadFromCursor(context, c, values);
    }
    
    @Override
    public Bitmap createIcon(LauncherApplication context, IconCache cache) {
    	return super.createIcon(context,cache);
    }

    @Override
    public Bitmap loadIcon(LauncherApplication context, IconCache cache){
    	return super.loadIcon(context, cache);
    }

    // custom shortcuts stay marked
    @Override
    public void setMarked(boolean marked) {
    }

}
