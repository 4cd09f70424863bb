/*
 * Carries a page cell, its span and the view on it as context menu info; WidgetScrollContainer
 * reads it from a page's tag, where a null view means empty space.
 */
package cn.belrotor.launcher2;

import android.view.ContextMenu;
import android.view.View;

/**
 * Context menu info for the cell under a view.
 */
public final class WidgetCellInfo implements ContextMenu.ContextMenuInfo
{
    View view;

    int cellX, cellY;

    /**
     * When set, a long press on the cell outside editing offers the add dialog.
     */
    boolean pending;

    int spanX, spanY;

    @Override
    public String toString() {
        // Prints only the view's class, so the text never depends on the view's own toString.
        return "Cell[view=" + (view == null ? "null" : view.getClass()) + ", x=" + cellX + ", y=" + cellY + "]";
    }
}
