/*
 * Runs the container's item-click handling on its pending view, if there is one; the pending view
 * is not cleared here.
 */
package cn.belrotor.launcher2;

class PendingViewRunnable implements Runnable
{
    final WidgetScrollContainer container;

    PendingViewRunnable(WidgetScrollContainer container)
    {
        this.container = container;
    }

    @Override
    public void run()
    {
        if (container.pendingView != null) container.handleItemClick(container.pendingView);
    }
}
