/*
 * Runnable that requests an update check for the device's channel and acts on the isUpdateFlag
 * field of the reply. On "1" it posts message 2 to updateHandler, on "0" it shows a no-update
 * toast, and on anything else, such as a missing flag, it shows a timeout toast.
 */
package cn.belrotor.launcher2.ui.ios;

import android.os.Message;

import mobi.ralvoto.rating.DeviceInfo;
import cn.belrotor.theme.manager.online.ThemeControl;

import java.util.Map;

import mobi.ralvoto.launcher6i.R;

class UpdateCheckRunnable implements Runnable {
    
    final AboutUsActivity activity;
    UpdateCheckRunnable(final AboutUsActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void run() {
        Map<String, String> params = DeviceInfo.checkUpdate(activity, ThemeControl.getChannel(activity));
        if ("1".equals(params.get("isUpdateFlag"))) {
            // The apk URL and change notes are stored on the activity before message 2 is sent, so
            // code handling that message can read them.
            activity.apkUrl = params.get("apk_url");
            activity.verChange = params.get("ver_change");
            Message mes = new Message();
            mes.what = 2;
            activity.updateHandler.sendMessage(mes);
        } else if ("0".equals(params.get("isUpdateFlag"))) {
            activity.showToast(R.string.check_update_noupdate);
        }  else {
            activity.showToast(R.string.check_update_timeout);
        }
    }

    
}
