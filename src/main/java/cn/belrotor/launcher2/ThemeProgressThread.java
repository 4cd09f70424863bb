/*
 * Shows a theme-applying progress dialog from its own thread. Looper.prepare gives the thread the
 * message loop a dialog needs, and Looper.loop then keeps the thread running to serve it. If the
 * string lookup throws, the message falls back to an empty string.
 */
package cn.belrotor.launcher2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import mobi.ralvoto.launcher6i.R;

class ThemeProgressThread extends Thread{
    final Launcher launcher;
    final Context context;

    ThemeProgressThread(Launcher launcher, String thread_name, Context context) {
        super(thread_name);
        this.launcher = launcher;
        this.context = context;
    }

    @Override
    public void run() {
        Looper.prepare();
        String s = "";
        try{
            s = launcher.getResources().getString(R.string.apply_theme);
        }catch(Exception ex){
        }
        ProgressDialog.show(context, "", s, true);
        Looper.loop();
    }
}
