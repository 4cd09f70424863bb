/*
 * Background thread that shows the pad-change tip as a toast from its own looper, using the
 * context of its AdvanceSettingsActivity.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.res.Resources;
import android.os.Looper;

import cn.belrotor.ioslikeui.ToastUtil;

import mobi.ralvoto.launcher6i.R;

class AdvanceTipsThread extends Thread {
    
    final AdvanceSettingsActivity activity;

    AdvanceTipsThread(final AdvanceSettingsActivity activity, final String string){
        super(string);
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // Looper.prepare gives this thread the message queue a toast needs, and Looper.loop then
        // keeps the thread running to deliver it, so the thread does not end on its own.
        Looper.prepare();
        // If reading the string resource throws, the exception is swallowed and the toast shows
        // this initial value.
        String hint = "";
        try {
            Resources r = activity.context.getResources();
            hint = r.getString(R.string.changed_pad_tips);
        } catch(Exception e) {
            
        }
        ToastUtil.show(activity.context, hint, false);
        Looper.loop();
        
    }
}
