/*
 * Handles the crash upload's reply message and only logs whether the report was sent. It returns
 * false for any other what value, so the Handler passes that message to its own handleMessage. The
 * activity is only stored.
 */
package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Message;

import cn.belrotor.launcher2.util.Logger;
import cn.belrotor.report.ReportUploadTask;

/**
 * Receives the outcome of the crash report upload (arg1 = 1 when sent).
 */
class ExceptionMessageCallback implements Handler.Callback {
    final ExceptionActivity activity;

    ExceptionMessageCallback(ExceptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != ReportUploadTask.TYPE_CRASH) {
            return false;
        }
        Logger.info("ExceptionActivity", msg.arg1 == 1 ? "crash report sent" : "crash report not sent");
        return true;
    }
}
