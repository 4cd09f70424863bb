/*
 * Lets drop targets receive a drag: enter when the drag arrives, over on every move, then exit or
 * drop. x and y are in the target's own coordinates.
 */
package cn.belrotor.launcher2;

import android.graphics.Rect;
import android.view.View;

/**
 * A view that takes dragged items. source is the layout the item is dragged from, dragInfo the
 * touch point inside the dragged view.
 */
public interface DropTarget {
    void onDragEnter(DropTarget source, int x, int y, View dragView, Object dragInfo);

    void onDragOver(DropTarget source, int x, int y, View dragView, Object dragInfo);

    void onDragExit(DropTarget source, int x, int y, View dragView, Object dragInfo);

    void onDrop(DropTarget source, int x, int y, View dragView, Object dragInfo);

    /**
     * acceptDrop checks against a cell index, not a touch point.
     */
    boolean acceptDrop(DropTarget source, View dragView, int cell);

    /**
     * Where the dragged view lands, in this target's coordinates. null means no rect, right 0
     * means it lands where it is, right -1 a drop onto the dock.
     */
    Rect computeDropRect(DropTarget source, View dragView, int x, int y, boolean findNearestVacantCell);
}
