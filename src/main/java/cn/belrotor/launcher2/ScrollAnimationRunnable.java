package cn.belrotor.launcher2;

/**
 * Frame loop driven by invalidateFlags: bit 2 redraws the container and bit 1 redraws the layout
 * while a widget is dragged.
 */
class ScrollAnimationRunnable implements Runnable
{
    final WidgetScrollContainer container;

    ScrollAnimationRunnable(WidgetScrollContainer container)
    {
        this.container = container;
    }

    @Override
    public void run()
    {
        if ( (container.invalidateFlags & 2) != 0 )
        {
            container.invalidate();
            // Bit 2 stays set only while editing, not dragging, with a view pending.
            if ( !container.widgetManager.isResizable() || container.widgetManager.isFullyLocked() || container.pendingView == null ) container.invalidateFlags &= ~2;
        }

        if ( (container.invalidateFlags & 1) != 0 )
        {
            container.contentLayout.invalidate();
            if ( container.widgetManager.isFullyLocked() )
            {
                container.updateScrollPosition();
                container.updateIndicator();
            }
            else
                container.invalidateFlags &= ~1;
        }

        // Reposts itself every 25 ms until both bits are cleared.
        if (container.invalidateFlags != 0) container.postDelayed(this, 25);
    }
}
