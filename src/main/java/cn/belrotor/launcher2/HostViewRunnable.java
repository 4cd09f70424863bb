/*
 * Holds a widget host view so that container.handleItemClick can be run for that exact view
 * whenever this Runnable executes.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;

class HostViewRunnable implements Runnable
{
    final WidgetScrollContainer container;
    final AppWidgetHostView hostView;

    HostViewRunnable(WidgetScrollContainer container, AppWidgetHostView hostView)
    {
        this.container = container;
        this.hostView = hostView;
    }

    @Override
    public void run()
    {
        container.handleItemClick(hostView);
    }
}
