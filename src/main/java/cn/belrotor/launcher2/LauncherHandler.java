package cn.belrotor.launcher2;

import android.os.Message;

/**
 * The launcher's handler (Launcher.handler and sHandler); it holds the launcher weakly, so a
 * message that arrives after the launcher is gone is dropped.
 */
class LauncherHandler extends cn.belrotor.launcher2.util.WeakHandler
{
    LauncherHandler(Launcher launcher)
    {
        super(launcher);
    }

    @Override
    public void handleMessage(Message message)
    {
        Launcher launcher = (Launcher) onFinished();
        if (launcher == null)
        {
            return;
        }

        switch (message.what)
        {
            // Message 20: the loader is still running (LoaderWatchThread, about every 3 s).
            case 20:
                launcher.setLoading(true);
                break;
            // Message 21: the loader has finished.
            case 21:
                launcher.onLoaderFinished();
                break;
            // Message 30: the list to pick a new item of the widget page from (Launcher.startPrimaryAction).
            case 30:
                launcher.showPickDialog(message.arg1);
                break;
        }
    }
}
