/*
 * Runs a HelloTask in the background while the plugin is started and cancels it on pause. A new
 * task is only created when none exists or the previous one was cancelled, so repeated starts do
 * not stack tasks.
 */
package mobi.ralvoto.launchercommon.plugin.plugin.hello;

import android.util.Log;

import mobi.ralvoto.launchercommon.plugin.LauncherPlugin;

/**
 * Demo plugin of plugin developing.
 */

public class HelloPlugin extends LauncherPlugin {
    private HelloTask task = null;
    @Override
    protected void start() {
        Log.i("HelloPlugin", "pluginStart");
        if(task == null || task.isCancelled()){
            task = new HelloTask(this);
            task.execute();
        }
    }
    
    @Override
    protected void pause(){
        super.pause();
        Log.i("HelloPlugin", "pluginStop");
        
        if(task != null){
            task.cancel(false);
            Log.i("HelloPlugin", "Task canceled!");
            // Clearing the reference lets the next start create a fresh task, since an AsyncTask
            // can be executed only once.
            task = null;
        }
    }
}
