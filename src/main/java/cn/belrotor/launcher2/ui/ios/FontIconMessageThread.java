/*
 * Thread that shows a message as a toast away from the main thread. It prepares a looper, which a
 * toast needs, and shows the text with the given context. It then loops, so the thread keeps
 * running afterwards.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.os.Looper;

import cn.belrotor.ioslikeui.ToastUtil;

class FontIconMessageThread extends Thread {
    
    final String message;
    final Context context;
    final FontAndIconSettings activity;
    
    FontIconMessageThread(final FontAndIconSettings activity, final String string,final Context context,final String message){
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
