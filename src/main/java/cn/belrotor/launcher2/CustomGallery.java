/*
 * Gallery that reports selection changes to a GalleryItemSelectListener and divides horizontal
 * fling speed by four, so flings travel less far; vertical speed passes unchanged.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CustomGallery extends Gallery {

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.setOnItemSelectedListener(new GalleryItemSelectListener(this));
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return super.onFling(e1, e2, velocityX / 4, velocityY);
	}

}
