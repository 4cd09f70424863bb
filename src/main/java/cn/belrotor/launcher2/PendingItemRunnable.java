/*
 * Deferred handoff of the container's pending view to its content layout: an AppWidgetHostView
 * goes to handleWidgetView, a BubbleTextView to handleBubbleTextView, and any other type stays
 * pending.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;

class PendingItemRunnable implements Runnable {

    final WidgetScrollContainer container;

    PendingItemRunnable(WidgetScrollContainer container) {
        this.container = container;
    }

    public void run() {
        if (container.pendingView != null) {
            if (container.pendingView instanceof AppWidgetHostView) {
                AppWidgetHostView awhv = (AppWidgetHostView) container.pendingView;
                // Cleared before the handoff, so a second run does nothing and any pending view
                // set by the handler survives.
                container.setPendingView(null);
                container.contentLayout.handleWidgetView(awhv);
            } else if (container.pendingView instanceof BubbleTextView) {
                BubbleTextView btv = (BubbleTextView) container.pendingView;
                container.setPendingView(null);
                container.contentLayout.handleBubbleTextView(btv);
            }
        }
    }
}
