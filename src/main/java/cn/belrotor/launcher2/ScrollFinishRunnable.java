package cn.belrotor.launcher2;

import android.view.View;

/**
 * Puts the container into its long-press state once scrolling stops.
 */
class ScrollFinishRunnable implements Runnable
{
    final WidgetScrollContainer container;
    final View sourceView;
    final View targetView;

    ScrollFinishRunnable(WidgetScrollContainer container, View view)
    {
        this.container = container;
        sourceView = view;
        // Source and target are always the same view.
        targetView = sourceView;
    }

    @Override
    public void run()
    {
        if (container.longClickEnabled)
        {
            // Skipped entirely when long clicks are disabled; touch input stays disabled
            // afterwards.
            container.scroller.setState(-3);
            container.layout.setTouchEnabled(false);
            container.setPendingView(targetView);
            if ( !container.scroller.isIdle() ) container.onScrollStopped();
        }
    }
}
