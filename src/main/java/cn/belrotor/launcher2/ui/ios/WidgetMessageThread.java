/*
 * Named thread that shows a toast with the given context and message. It prepares a looper first
 * because a toast needs one on its thread, then loops so the toast can be delivered. The thread
 * does not end by itself.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.os.Looper;

import cn.belrotor.ioslikeui.ToastUtil;

class WidgetMessageThread extends Thread {
    
    final String message;
    final Context context;
    final WidgetSettingsActivity activity;
    
    WidgetMessageThread(final WidgetSettingsActivity activity, final String string,final Context context,final String message){
        super(string);
        this.activity = activity;
        this.context = context;
        this.message = message;
    }
    
    @Override
    public void run(){
        Looper.prepare();
        ToastUtil.show(context, message, false);
        Looper.loop();
        
    }
    
}
