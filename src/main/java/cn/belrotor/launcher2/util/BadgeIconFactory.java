/*
 * Renders a notification badge: a count from 1 to 99 drawn in white and centered over one of two
 * background bitmaps from LauncherApplication, the first for one digit and the second for two.
 * createNumberBitmap needs an Activity context, because it casts to Activity for the application
 * and the display metrics. createNumberDrawable wraps the result. It passes a target size through
 * the static pendingWidth and pendingHeight, which only the pad path reads and then clears.
 */
package cn.belrotor.launcher2.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;

import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherConfig;

import mobi.ralvoto.launcher6i.R;

public class BadgeIconFactory {
	private static Bitmap numberBitmapSmall;
	private static Bitmap numberBitmapLarge;
	private static Rect textBounds = new Rect();
	private static int numberSize;
	
	private static int pendingWidth = 0;
	private static int pendingHeight = 0;
	
	public static Bitmap createNumberBitmap(Context context, int number) {
		// Zero or negative counts give null, and createNumberDrawable then returns a null
		// drawable.
		if (number <= 0)
			return null;
		
		number = number > 99 ? 99 : number;

		LauncherApplication app = (LauncherApplication) ((Activity)context).getApplication();
		
		numberBitmapSmall = app.getBitmap(10, null);
		numberBitmapLarge = app.getBitmap(11, null);

		numberSize = context.getResources().getInteger(R.integer.icon_numberSize);
		
		Bitmap src = null;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Displays under 1080 px wide and pads keep the background at its own size. Wider phones
		// pass it to LauncherUtils.scaleBitmap with factor 1.4.
		if(dm.widthPixels < 1080 || LauncherConfig.isPad)
		{
			src = number < 10 ? numberBitmapSmall : numberBitmapLarge;
		}
		else
		{
			src = number < 10 ? numberBitmapSmall : numberBitmapLarge;
			src = LauncherUtils.scaleBitmap(src, 1.4f);
		}
		int width = src.getWidth();
		int height = src.getHeight();
		
		// Phones record the background size in the NoticeImage preferences under the keys witdth
		// and Height, and readers must use exactly these keys. commit writes synchronously.
		if (!LauncherConfig.isPad) {
			final SharedPreferences.Editor preferences = context.getSharedPreferences(
					"NoticeImage", Context.MODE_PRIVATE).edit();
			preferences.putInt("witdth", src.getWidth());
			preferences.putInt("Height", src.getHeight());
			preferences.commit();
		}else {
			// Both pending sizes must be nonzero. For example, a 40x40 background with pending
			// 60x30 scales by 1.5 across and 0.75 down.
			if (pendingWidth != 0 && pendingHeight != 0) {
				width = pendingWidth;
				height = pendingHeight;
				pendingWidth = 0;
				pendingHeight = 0;
				
				Matrix m = new Matrix();
				float scaleHeight = (float)height/src.getHeight();
				float scaleWidth = (float)width/src.getWidth();
				m.postScale(scaleWidth, scaleHeight);
				src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
			}
		}
		String numberStr = String.valueOf(number);
		Paint p = new Paint();
		Typeface tf = app.getIconThemeManager().getTypeface();
		if (tf != null) {
			p.setTypeface(tf);
		}
		// For example, numberSize 128 and a height of 48 give 24 px text.
		p.setTextSize(numberSize * height / 256.0f); //text size scales with the badge height
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		p.setTextAlign(Align.CENTER);
		
		Bitmap bm = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.drawBitmap(src, 0.0f, 0.0f, p);
		
		Rect bounds = textBounds;
		p.getTextBounds(numberStr, 0, numberStr.length(), bounds);
		int textH = bounds.bottom - bounds.top;
		// The glyph top lands at two fifths of the free height, using integer math. With height 48
		// and bounds top -17, bottom 0, textH is 17, (31*2)/5 is 12, and the baseline is 12 + 17 =
		// 29, so the digits sit a little above center.
		c.drawText(numberStr, width / 2, ((height - textH) * 2/5 - bounds.top), p);
		
		return bm;
	}
	
	public static Drawable createNumberDrawable(Context context, int number, int width, int height) {
		// createNumberBitmap reads these only on pads, before it draws.
		pendingWidth = width;
		pendingHeight = height;
		
		Bitmap bm = createNumberBitmap(context, number);
		BitmapDrawable d = null;
		if (bm != null) {
			d = new BitmapDrawable(context.getResources(), bm);
			d.setGravity(Gravity.CENTER);
		}

		return d;
	}
}
