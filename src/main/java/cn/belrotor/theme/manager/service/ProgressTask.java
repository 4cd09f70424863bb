package cn.belrotor.theme.manager.service;

import android.os.Message;

import java.util.TimerTask;

class ProgressTask extends TimerTask {
	
private int ticks = 0;
	
	final DownloadService service;
	  
	public ProgressTask(DownloadService service) {
		super();
		this.service = service;
	}
	
    // Each run reports the tick count as progress; the 100th run reports completion
    @Override  
    public void run() {  
        Message msg = new Message(); 
        ticks++;
        if (ticks >= 100){
        	msg.what = 0;
        	ticks = 0;
        }else{
        	msg.what = 2;
        	msg.arg1 = ticks;
        }
 
        service.handler.sendMessage(msg);  
    }

	
}
