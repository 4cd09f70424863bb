/*
 * Holds the drag image's state: DragController fills the view and the size in startDrag and the
 * offset on every touch event. The getScaled methods return the stored size without any scaling.
 */
package cn.belrotor.launcher2;

import android.graphics.Point;
import android.view.View;

/**
 * The image that follows the finger during a drag: the view in the DragLayer, the point it is
 * centred on (DragLayer coordinates) and its size.
 */
public class DragViewState {
    View dragImageView;
    int width, height;
    private final Point offset = new Point();

    public Point getOffset() {
        return offset;
    }

    public void setOffset(int x, int y) {
        offset.set(x, y);
    }

    public int getScaledWidth() {
        return width;
    }

    public int getScaledHeight() {
        return height;
    }
}
