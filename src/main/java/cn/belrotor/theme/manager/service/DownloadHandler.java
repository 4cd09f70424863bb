/*
 * Turns message codes from DownloadStarter and ProgressTask into notifier updates on the main
 * thread: 0 means complete, 1 means failed and 2 carries a percent in arg1. Completion, failure
 * and unknown codes stop the service.
 */
package cn.belrotor.theme.manager.service;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {

	final DownloadService service;
	
	DownloadHandler(DownloadService service) {
		super();
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message msg) {
        switch (msg.what) { 
    	case 0: 
    		// 101 lands in the >= 101 branch of updateTaskProgress, which shows the completion
    		// result.
    		service.notifier.updateTaskProgress(service.notificationId, 101);  
            service.stopSelf();   
            service.progressTask.cancel();
    		break; 
    	case 1: 
    		// -999 lands in the <= -999 branch, which shows the failure result.
    		service.notifier.updateTaskProgress(service.notificationId, -999);
    		service.stopSelf();   
    		if (service.progressTask != null) {
    			service.progressTask.cancel();
    		}
    		break; 
    	case 2:
    		service.notifier.updateTaskProgress(service.notificationId, msg.arg1);  
    		break;
    	default: 
    		service.stopSelf();   
    		break; 
        } 
	}
}
