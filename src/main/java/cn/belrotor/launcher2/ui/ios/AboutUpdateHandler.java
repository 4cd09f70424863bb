/*
 * Callback that shows a message on its AboutUsActivity when a message has what 1, passing the
 * message's arg1 as the argument; it returns false so the Handler itself still sees every message.
 */
package cn.belrotor.launcher2.ui.ios;

import android.os.Handler;
import android.os.Message;

class AboutUpdateHandler implements Handler.Callback {
    
    final AboutUsActivity activity;
    
    AboutUpdateHandler(final AboutUsActivity activity){
        this.activity = activity;
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            activity.showMessage(msg.arg1);
            break;
        }
        return false;
    }
}
