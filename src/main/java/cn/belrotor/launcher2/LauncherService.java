package cn.belrotor.launcher2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with the application, it keeps the launcher process at service priority (and restarts
 * with it) until the licence shutdown stops it.
 */
public class LauncherService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
