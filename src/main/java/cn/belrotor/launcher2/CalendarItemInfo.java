/*
 * Draws today's day of month and weekday name onto launcher icons when an icon theme is enabled,
 * and keeps the AppItemInfo behavior otherwise. createIconForInfo builds the themed base icon,
 * stores that undated bitmap in the IconCache, then passes it through drawDateOnIcon, which draws
 * on a copy. loadIconForInfo reuses the cached base when present, so the date is drawn anew on
 * each load rather than fixed in the cache. The static helpers accept any AtomItemInfo, which lets
 * CalendarShortcutInfo share them, and colors, text scales and baselines come from the
 * IconThemeManager.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;

import java.util.Calendar;

import cn.belrotor.theme2.IconThemeManager;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.lib.BitmapUtils;
import mobi.ralvoto.launcher6i.R;

public class CalendarItemInfo extends AppItemInfo implements Cloneable{
	
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(CalendarItemInfo.class);

	/**
	 * Fallback used by drawDateOnIcon when it gets no icon; it is fetched from the theme on first
	 * need, shared by all instances, and fetched again on later calls while it stays null.
	 */
	private static Bitmap defaultIcon;
	public CalendarItemInfo() {
	}

	public CalendarItemInfo(Intent intent) {
		super(intent);
	}

	public CalendarItemInfo(ContentValues values) {
		super(values);
	}
	
	@Override
	public void loadFromCursor(LauncherApplication context, Cursor c, ContentValues values) {
		super.loadFromCursor(context, c, values);
	}

	@Override
	public Bitmap decorateIcon(LauncherApplication context,Bitmap origin){
		return applyCalendarStyle(context, origin);
	}
	
	/**
	 * Only when a theme is enabled: scales to DeviceMetrics.iconSize, applies the theme, then draws
	 * the date; otherwise returns origin unchanged.
	 */
	public static Bitmap applyCalendarStyle(LauncherApplication context,Bitmap origin){
		if(context.getIconThemeManager().isThemeEnabled()){
			origin = BitmapUtils.scaleBitmap(origin, DeviceMetrics.iconSize, DeviceMetrics.iconSize);
			origin = context.getIconThemeManager().applyTheme(origin);
			origin = drawDateOnIcon(context, origin);
		}
		return origin;
	}
	
    @Override
    public Bitmap createIcon(LauncherApplication context, IconCache cache) {
    	if(context.getIconThemeManager().isThemeEnabled()){
    		return createIconForInfo(context, cache, this);
    	}else{
    		return super.createIcon(context, cache);
    	}
    }


    @Override
    public Bitmap loadIcon(LauncherApplication context, IconCache cache) {
    	if(context.getIconThemeManager().isThemeEnabled()){
    		return loadIconForInfo(context, cache, this);
    	}else{
    		return super.loadIcon(context, cache);
    	}
    }

	/**
	 * Returns a new mutable bitmap with the date drawn on it, the icon itself when no theme is
	 * enabled, or null when neither the icon nor the fallback exists; the input bitmap is only
	 * read.
	 */
	public final static Bitmap drawDateOnIcon(LauncherApplication context,Bitmap icon){
		if(context.getIconThemeManager().isThemeEnabled()){
			if(icon==null){
				if(defaultIcon == null){
					defaultIcon = context.getThemeIcon(2,null);
				}
				
				icon = defaultIcon;
			}
			
			if(icon == null)
				return null;
			Calendar calendar = Calendar.getInstance();
			int nowDay = calendar.get(Calendar.DATE);
			int nowWeek = calendar.get(Calendar.DAY_OF_WEEK);
			
			Bitmap.Config config = icon.getConfig();
			if(config == null){
				config = Bitmap.Config.ARGB_8888;
			}
			
			// Copies in the icon's config, or ARGB_8888 when that is unknown, so the canvas can
			// draw on the copy; the copy is cleared to transparent and the icon is drawn back onto
			// it.
			Bitmap result = icon.copy(config,true);
			result.eraseColor(0);
			
			int yoffset = icon.getHeight();
			// text is centered on half the icon height
			float xoffset = yoffset / 2.0F;
			Canvas canvas = new Canvas(result);
			// With TextAlign CENTER and x at half the height, the text is centered horizontally
			// when the icon is square, as it is after scaling to iconSize by iconSize.
			canvas.drawBitmap(icon, 0, 0, null);
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			Rect bounds = new Rect();
			
			String day = String.valueOf(nowDay);
			IconThemeManager iconManager = context.getIconThemeManager();
			paint.setTypeface(iconManager.getDateTypeface());
	    	paint.setColor(iconManager.getDateColor());

	    	float textSize = yoffset * iconManager.getDateTextScale();
	    	paint.setTextSize(textSize);
	    	paint.getTextBounds(day, 0, day.length(), bounds);
	    	// The baseline is a fraction of the height, raised by the glyphs' bottom extent so any
	    	// descent ends on that line; e.g. a 96 px icon with baseline 0.7 and bounds.bottom 2
	    	// draws at y = 65.2.
	    	float y = yoffset * iconManager.getDateBaseline() - bounds.bottom;
	    	float x = xoffset;
	    	canvas.drawText(day, x, y, paint);
	    	// The weekday uses the default typeface; the date typeface applies only to the day
	    	// number.
	    	paint.setTypeface(null);
	    	
	    	String[] weeks = context.getContext().getResources().getStringArray(R.array.week);
	    	// DAY_OF_WEEK runs from 1 (Sunday) to 7, so Sunday takes weeks[0]; an array shorter
	    	// than the value yields the literal placeholder.
	    	String week = 1<=nowWeek && nowWeek<=weeks.length ? weeks[nowWeek-1] : "[week]";
	    	paint.setColor(iconManager.getWeekColor());
	        paint.setFakeBoldText(false);
			textSize = yoffset * iconManager.getWeekTextScale();
			paint.setTextSize(textSize);
			paint.getTextBounds(week, 0, week.length(), bounds);
			x = xoffset;
			y = yoffset * iconManager.getWeekBaseline();
			canvas.drawText(week, x, y, paint);
			return result;
		}
		return icon;
	}
	
    public static Bitmap createIconForInfo(LauncherApplication context, IconCache cache, AtomItemInfo info) {
    	if(context.getIconThemeManager().isThemeEnabled()){
    		Bitmap bitmap = null;
    		// the theme's calendar icon is used as is; other icons are scaled and themed
    		boolean needsScaling = true;
    		// Order of sources: stored icon, then the theme icon, then the intent's icon from the
    		// cache; the first and last are scaled to DeviceMetrics.iconSize and themed.
    		bitmap = info.loadStoredIcon(context, cache);
    		if(bitmap == null){
    			bitmap = context.getThemeIcon(2,null);
    			if(bitmap == null){
    				bitmap = cache.getIconForIntent(info.getIntent());
    			}else{
    				needsScaling = false;
    			}
    		}
    		if(needsScaling){
    			bitmap = BitmapUtils.scaleBitmap(bitmap, DeviceMetrics.iconSize, DeviceMetrics.iconSize);
    			bitmap = context.getIconThemeManager().applyTheme(bitmap);
    		}
    		// Caches the undated base so loadIconForInfo can draw the current date on it later.
    		if(bitmap!=null){
    			cache.putIcon(info, bitmap);
    		}
    		bitmap = drawDateOnIcon(context, bitmap);
    		return bitmap;
    	}else{
    		return null;
    	}
    }


	public static Bitmap loadIconForInfo(LauncherApplication context, IconCache cache, AtomItemInfo info) {
    	if(context.getIconThemeManager().isThemeEnabled()){
			Bitmap bitmap = null;
			Bitmap origin = cache.getCachedIcon(info);
			if(origin==null){
				bitmap = createIconForInfo(context, cache, info);
			}else{
				bitmap = drawDateOnIcon(context, origin);
			}
			// Icon effects run after the date is drawn, so they act on the dated bitmap.
			if(LauncherApplication.isIconEffectEnabled() && info.getIconRule() != null){
				bitmap = info.applyIconEffects(bitmap);
			}
			return bitmap;
    	}else{
    		return null;
    	}
    }
}
