/*
 * Animates the drag image back to its cell by translating it by minus the interpolated delta. With
 * fromX 100 and toX 0, the image starts 100 to the left of where it stands and ends in place. Each
 * frame invalidates the layer, which redraws the image.
 */
package cn.belrotor.launcher2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves the drag image by the distance from where it lands to where it stands: the deltas are
 * given as its place minus the landing place, so view is shifted by their negation. The layer is
 * redrawn on each step.
 */
class DragTranslateAnimation extends Animation {
    private final DragLayer layer;
    private final float fromX, toX, fromY, toY;

    DragTranslateAnimation(DragLayer layer, View view, float fromX, float toX, float fromY, float toY) {
        this.layer = layer;
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float dx = fromX + (toX - fromX) * interpolatedTime;
        float dy = fromY + (toY - fromY) * interpolatedTime;
        t.getMatrix().setTranslate(-dx, -dy);
        layer.invalidate();
    }
}
