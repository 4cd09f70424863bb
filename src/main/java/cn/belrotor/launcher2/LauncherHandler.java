package cn.belrotor.launcher2;

import android.os.Message;
import android.widget.Toast;

import mobi.ralvoto.launcher6i.R;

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
            // Messages 16 to 18 (IconSortActivity): sort the desktop's icons by arg1, restore the
            // backup, back up.
            case 16:
                launcher.sortItems(message.arg1);
                break;
            case 17:
                launcher.restoreBackup();
                break;
            case 18:
                Toast.makeText(launcher, LauncherModel.exportBackup(launcher) ? R.string.backup_done : R.string.backup_failed, Toast.LENGTH_SHORT).show();
                break;
            // Message 19 (Settings): the desktop goes back to its first-run layout.
            case 19:
                launcher.resetItems();
                break;
            // Message 30: the list to pick a new item of the widget page from (Launcher.startPrimaryAction).
            case 30:
                launcher.showPickDialog(message.arg1);
                break;
            // Messages 25 and 33 (AppHubListener): the hub's removal is refused, or licensed.
            case 25:
                launcher.prepareAppHub();
                break;
            case 33:
                launcher.removeAppHub();
                break;
        }
    }
}
