/*
 * Sends a bundle holding the text Hello! to the owning plugin under code 1 about once a second, on
 * a background thread, until the task is cancelled.
 */
package mobi.ralvoto.launchercommon.plugin.plugin.hello;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

class HelloTask extends AsyncTask{
    final HelloPlugin plugin;
    HelloTask(HelloPlugin helloPlugin) {
        super();
        plugin = helloPlugin;
    }
    @Override
    protected Object doInBackground(Object... params) {
        // Pause cancels with cancel(false), so the loop ends only at this check. A cancel during
        // the sleep still lets one more message go out.
        while(!isCancelled()){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Bundle bd = new Bundle();
            bd.putString("msg", "Hello!");
            try {
                plugin.sendMessage(1, bd);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        
        return null;
    }
}
