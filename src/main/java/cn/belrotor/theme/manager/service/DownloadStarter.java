/*
 * Runs on a background thread. It ensures the target file exists and schedules a ProgressTask
 * every 100 ms after a 100 ms delay. It then starts HttpDownloader with command 0, the output path
 * and a Messenger wrapping the task's reply handler.
 */
package cn.belrotor.theme.manager.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

class DownloadStarter implements Runnable {
	
	final DownloadService service;

	DownloadStarter(DownloadService service) {
		this.service = service;
	}

	@Override 
    public void run() { 
        Message msg = new Message(); 
        try { 
        	if(!service.downloadFile.exists()){
        		service.downloadFile.createNewFile();
        	}
        	ProgressTask progress = new ProgressTask(service);
        	service.progressTask = progress;
        	service.progressTimer.schedule(service.progressTask, 100,100);  
        	// HttpDownloader fetches the file and replies to the progress task
        	String extra = "cn.belrotor.launcher2.service.HttpDownloader.";
        	service.startService(new Intent(service, HttpDownloader.class).setData(Uri.parse(service.url))
        			.putExtra(extra + "COMMAND", 0).putExtra(extra + "OUT_FILE_PATH", service.downloadFile.getPath())
        			.putExtra(extra + "NOTIFY_MESSENGER", new Messenger(progress.replies)));
  
        }  
        catch (Exception e) {  
            Log.e("DownloadService", e.toString()); 
            // Code 1 is DownloadHandler's failure case: it shows the failure result and stops the
            // service.
            msg.what = 1; 
            service.handler.sendMessage(msg); 
        } 
    } 

}
