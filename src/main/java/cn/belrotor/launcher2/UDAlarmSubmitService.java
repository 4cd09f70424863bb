package cn.belrotor.launcher2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs when the application's alarmSubmitter fires; the licence shutdown stops it with the other
 * services. Each start is done once handled, so it is not restarted after the process dies.
 */
public class UDAlarmSubmitService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
