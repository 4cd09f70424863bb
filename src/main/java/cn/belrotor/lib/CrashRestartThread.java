/*
 * Shows the crash cause in a long toast from its own thread, preparing a Looper because Toast
 * needs one and looping so the thread lives until the process is killed.
 */
package cn.belrotor.lib;

import android.os.Looper;
import android.widget.Toast;

class CrashRestartThread extends Thread {

    CrashRestartThread(CrashHandler crashHandler, String cause) {
        this.crashHandler = crashHandler;
        this.message = cause;
    }

    final CrashHandler crashHandler;

    final String message;

    @Override
    public void run() {
        Looper.prepare();
        Toast.makeText(crashHandler.context,
                "I need to restart! Cause By:\n\n" + message,
                Toast.LENGTH_LONG).show();
        Looper.loop();
    }
}
