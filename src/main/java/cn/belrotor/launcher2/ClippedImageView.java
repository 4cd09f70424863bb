/*
 * ImageView that declines touches outside a strip set by its first styled attribute: a positive
 * clipOffset ignores touches at x ≥ clipOffset, a negative one ignores touches left of width +
 * clipOffset, and zero handles every touch.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import mobi.ralvoto.styleable.Styleable;

public class ClippedImageView extends ImageView {
    private final int clipOffset;

    public ClippedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClippedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ClippedImageView, defStyle, 0);
        clipOffset = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((clipOffset != 0)
                && ((clipOffset > 0 && event.getX() >= clipOffset)
                        || (clipOffset < 0 && event.getX() < getWidth() + clipOffset))) {
          // Returning false leaves the event unconsumed, so it can go to other views; e.g. width
          // 120 and offset -40 ignore any x below 80.
          return false;
        } else {
          return super.onTouchEvent(event);
        }
    }
}
