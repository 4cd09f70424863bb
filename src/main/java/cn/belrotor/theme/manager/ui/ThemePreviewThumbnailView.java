/*
 * An ImageView that keeps its own selected flag and redraws only when that flag changes; all
 * drawing is left to ImageView.
 */
package cn.belrotor.theme.manager.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ThemePreviewThumbnailView extends ImageView {

    private boolean selected = false;
    private static Bitmap placeholderBitmap = null;

    public ThemePreviewThumbnailView(Context context) {
        super(context);
    }

    public ThemePreviewThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemePreviewThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelected(boolean selected) {
        // Holds the previous value. setSelected never calls the superclass, so View's own selected
        // state stays as it was.
        boolean changed = this.selected;
        this.selected = selected;

        if (changed != this.selected) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
