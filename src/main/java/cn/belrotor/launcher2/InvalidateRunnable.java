/*
 * Redraw loop driven by the container's invalidateFlags: bit 2 invalidates the container, bit 1
 * its content layout, and the task reposts itself every 25 ms while any flag remains set.
 */
package cn.belrotor.launcher2;

class InvalidateRunnable implements Runnable {
    final WidgetScrollContainer container;

    InvalidateRunnable(WidgetScrollContainer container) {
        this.container = container;
    }

    public void run() {
        if ((container.invalidateFlags & 2) != 0) {
            container.invalidate();
            // Bit 2 is kept, so redraws continue, only while the manager is resizable, not fully
            // locked, and a pending view exists.
            if (!container.widgetManager.isResizable() || container.widgetManager.isFullyLocked()
                    || container.pendingView == null) {
                container.invalidateFlags = (container.invalidateFlags & ~2);
            }
        }
        if ((container.invalidateFlags & 1) != 0) {
            container.contentLayout.invalidate();
            if (!container.widgetManager.isFullyLocked()) {
                container.invalidateFlags = (container.invalidateFlags & ~1);
            }
        }
        // Keep refreshing while any flag is still set
        if (container.invalidateFlags != 0) {
            container.postDelayed(this, 25L);
        }
    }
}
