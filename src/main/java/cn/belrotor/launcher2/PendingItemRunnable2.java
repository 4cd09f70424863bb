/*
 * Consumes the container's pending view. A widget host view goes to contentLayout.handleWidgetView
 * and a BubbleTextView goes to handleBubbleTextView. The pending slot is cleared before each
 * hand-off, so the view is processed once; a pending view of any other type is left in place.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;

class PendingItemRunnable2 implements Runnable
{
    final WidgetScrollContainer container;

    PendingItemRunnable2(WidgetScrollContainer container)
    {
        this.container = container;
    }

    @Override
    public void run()
    {
        if (container.pendingView != null)
        {
            if (container.pendingView instanceof AppWidgetHostView)
            {
                AppWidgetHostView appWidgetHostView = (AppWidgetHostView)container.pendingView;

                container.setPendingView(null);
                container.contentLayout.handleWidgetView(appWidgetHostView);
            }
            else if (container.pendingView instanceof BubbleTextView)
            {
                BubbleTextView textView = (BubbleTextView)container.pendingView;

                container.setPendingView(null);
                container.contentLayout.handleBubbleTextView(textView);
            }
        }
    }
}
