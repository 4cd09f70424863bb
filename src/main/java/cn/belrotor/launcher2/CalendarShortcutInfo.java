/*
 * Shortcut item that gets the same dated calendar icon as CalendarItemInfo: with an icon theme
 * enabled, decorating, creating and loading icons go through CalendarItemInfo's static helpers,
 * and otherwise the ShortcutInfo behavior is kept. Sharing the helpers means both item kinds cache
 * the undated base icon and get today's date drawn on each load.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.IconCache;

public class CalendarShortcutInfo extends ShortcutInfo{
	
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(CalendarShortcutInfo.class);

	public CalendarShortcutInfo() {
	}

	public CalendarShortcutInfo(Intent intent) {
		super(intent);
	}

	public CalendarShortcutInfo(ContentValues values) {
		super(values);
	}
	
	@Override
	public void loadFromCursor(LauncherApplication context, Cursor c, ContentValues values) {
		super.loadFromCursor(context, c, values);
	}

	@Override
	public Bitmap decorateIcon(LauncherApplication context,Bitmap origin) {
		// applyCalendarStyle checks the theme itself and returns origin unchanged when none is
		// enabled.
		return CalendarItemInfo.applyCalendarStyle(context, origin);
	}
	
	
    @Override
    public Bitmap createIcon(LauncherApplication context, IconCache cache) {
    	if(context.getIconThemeManager().isThemeEnabled()){
    		return CalendarItemInfo.createIconForInfo(context, cache, this);
    	}else{
    		return super.createIcon(context, cache);
    	}
    }

    @Override
    public Bitmap loadIcon(LauncherApplication context, IconCache cache) {
    	if(context.getIconThemeManager().isThemeEnabled()){
    		return CalendarItemInfo.loadIconForInfo(context, cache, this);
    	}else{
    		return super.loadIcon(context, cache);
    	}
    }

}
