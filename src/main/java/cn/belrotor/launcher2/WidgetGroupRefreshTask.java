/*
 * Asks the Launcher behind the layout's container workspace to refresh, and does nothing when
 * there is no launcher.
 */
package cn.belrotor.launcher2;

class WidgetGroupRefreshTask implements Runnable
{
    final WidgetScrollLayout layout;

    WidgetGroupRefreshTask(WidgetScrollLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void run()
    {
        Launcher launcher = layout.container.getWorkspace().getLauncher();
        if (launcher != null) launcher.refresh();
    }
}
