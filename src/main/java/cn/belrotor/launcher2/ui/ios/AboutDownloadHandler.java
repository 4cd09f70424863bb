/*
 * Callback for an AboutUsActivity handler that opens the update dialog when a message has what 2;
 * it returns false for every message, so the Handler's own handleMessage still runs afterwards.
 */
package cn.belrotor.launcher2.ui.ios;

import android.os.Handler;
import android.os.Message;

class AboutDownloadHandler implements Handler.Callback {
    
    final AboutUsActivity activity;
    AboutDownloadHandler(final AboutUsActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 2:
            activity.showUpdateDialog();
            break;
        }
        return false;
    }
    
}
