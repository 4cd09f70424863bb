/*
 * Draws a bottle bitmap at the bottom of the view and shows only its lower fraction, as given by
 * progress. Raising progress from 0 to 1 fills the bottle from the bottom up.
 */
package mobi.ralvoto.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BottleImageView extends ImageView {

	private float progress = 0;
	private int bottleTop;
	private final Bitmap bottleBitmap = BitmapFactory.decodeResource(getResources(), DrawableResourceIds.drawableIdThird);
	
	public BottleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Takes a fraction from 0 to 1; invalidate makes onDraw run again with the new clip.
	 */
	public void setProgress(float f) {
		progress = f;
		invalidate();
	}
	
	@Override
	protected void onDraw (Canvas canvas) {
		// Example: view height 300 and bitmap height 200 give bottleTop 100. With progress 0.25
		// the clip starts at 100 + 200 × 0.75 = 250, so only the bottom 50 pixels of the bottle
		// are drawn.
		bottleTop = this.getHeight() - bottleBitmap.getHeight();
		
		// clear the canvas
		canvas.drawARGB(0, 0, 0, 0);
		
		// draw progress
		canvas.clipRect(0, (int)(bottleTop + bottleBitmap.getHeight() *(1 - progress)), this.getWidth(), this.getHeight());
		canvas.drawBitmap(bottleBitmap, 0, bottleTop, null);
	}
}
