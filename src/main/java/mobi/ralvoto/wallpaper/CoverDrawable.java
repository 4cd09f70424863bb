/*
 * Draws a bitmap stretched to whatever bounds it is given, and reports the bitmap's own size as
 * its intrinsic size, so a view lays it out at that size by default. Alpha and colour filter go to
 * one shared paint used for every draw.
 */
package mobi.ralvoto.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A category's cover picture beside its name, as large as the picture.
 */
class CoverDrawable extends Drawable {
	private final Bitmap cover;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	CoverDrawable(Bitmap cover) {
		this.cover = cover;
	}

	@Override
	public void draw(Canvas canvas) {
		// A null source rectangle takes the whole bitmap; the filtering flag smooths it when the
		// bounds differ from the bitmap's size.
		canvas.drawBitmap(cover, null, getBounds(), paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return cover.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return cover.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		paint.setColorFilter(filter);
	}

	@Override
	public int getOpacity() {
		// Always reported as translucent, since the bitmap may hold transparency and the alpha may
		// be lowered.
		return PixelFormat.TRANSLUCENT;
	}
}
