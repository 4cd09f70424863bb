package cn.belrotor.launcher2;

/**
 * Asks the launcher to refresh on behalf of a widget group layout.
 */
class WidgetGroupRefreshTask implements Runnable
{
    final WidgetGroupLayout layout;

    WidgetGroupRefreshTask(WidgetGroupLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void run()
    {
        Launcher launcher = layout.container.getOwner().getLauncher();
        // Does nothing when the owner has no launcher.
        if (launcher != null) launcher.refresh();
    }
}
