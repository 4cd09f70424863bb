/*
 * Task callback that does nothing on start. On stop it broadcasts the launcher's app-stop action,
 * stops the launcher's services, cancels the scheduled alarm and then tells the application its
 * services have stopped.
 */
package cn.belrotor.launcher2;

import android.content.Intent;

import mobi.ralvoto.dialog.AlarmScheduler;
import mobi.ralvoto.dialog.TaskCallback;

class ServiceShutdownCallback implements TaskCallback {

    ServiceShutdownCallback(LauncherApplication application) {
        this.app = application;
    }
    
    @Override
    public void onStart() {
        
    }

    @Override
    public void onStop() {
        Intent intent = new Intent();
        intent.setAction(Launcher.ACTION_APP_STOP);
        app.sendBroadcast(intent);

        // UDAlarmSubmitService is stopped only when the application holds an alarmSubmitter;
        // LauncherService is stopped on every call.
        if (app.alarmSubmitter != null) {         
            Intent i = new Intent(app, UDAlarmSubmitService.class);
            app.stopService(i);
        }

        Intent i = new Intent(app, LauncherService.class);
        app.stopService(i);

        AlarmScheduler.cancelAlarm(app);

        // Called last, after each stop request and the alarm cancel have been issued.
        app.onServicesStopped();
    }
    
    final LauncherApplication app;

}
