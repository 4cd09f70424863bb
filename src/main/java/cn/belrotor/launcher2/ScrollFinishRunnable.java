package cn.belrotor.launcher2;

import android.view.View;

/**
 * Puts the container into its long-press state once the long press has started editing.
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
        if (container.editing)
        {
            // Skipped entirely once editing has ended.
            container.widgetManager.clearFlags(-3);
            container.contentLayout.setActive(false);
            container.setPendingView(targetView);
            if ( !container.widgetManager.isAnimating() ) container.updateEditState();
        }
    }
}
