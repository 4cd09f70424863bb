/*
 * ContentObserver bound to the given handler and the launcher application. Its onChange ignores
 * every change it receives.
 */
package cn.belrotor.launcher2;

import android.database.ContentObserver;
import android.os.Handler;

class SettingsObserver extends ContentObserver {
    
    SettingsObserver(LauncherApplication application, Handler msgHandler) {
        super(msgHandler);
        this.app = application;
    }
    
    @Override
    public void onChange(boolean selfChange) {
    }

    final LauncherApplication app;
}
