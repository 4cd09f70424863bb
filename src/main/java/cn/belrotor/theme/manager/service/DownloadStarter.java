package cn.belrotor.theme.manager.service;

import android.os.Message;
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
        	service.progressTask = new ProgressTask(service);
        	service.progressTimer.schedule(service.progressTask, 100,100);  
  
        }  
        catch (Exception e) {  
            Log.e("DownloadService", e.toString()); 
            msg.what = 1; 
            service.handler.sendMessage(msg); 
        } 
    } 

}
