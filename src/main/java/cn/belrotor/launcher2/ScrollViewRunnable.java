/*
 * Holds a view so that container.handleItemClick can be run for it whenever this Runnable
 * executes.
 */
package cn.belrotor.launcher2;

import android.view.View;

class ScrollViewRunnable implements Runnable
{
    final WidgetScrollContainer container;
    final View view;

    ScrollViewRunnable(WidgetScrollContainer container, View view)
    {
        this.container = container;
        this.view = view;
    }

    @Override
    public void run()
    {
        container.handleItemClick(view);
    }
}
