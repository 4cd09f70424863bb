/*
 * A WeakHandler subclass that passes the launcher application and a message callback straight to
 * its superclass.
 */
package cn.belrotor.launcher2;

import android.os.Handler;

import cn.belrotor.launcher2.util.WeakHandler;

class ApplicationHandler extends WeakHandler {
    public ApplicationHandler(LauncherApplication application, Handler.Callback callback) {
        super(application, callback);
    }
}
