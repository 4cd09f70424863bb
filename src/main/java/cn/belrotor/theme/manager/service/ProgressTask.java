package cn.belrotor.theme.manager.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.TimerTask;

class ProgressTask extends TimerTask implements Handler.Callback {
	
	/** The percent that HttpDownloader replied last. */
	private volatile int ticks = 0;
	
	final DownloadService service;

	/** Takes HttpDownloader's replies: arg1 0 with the percent in arg2, else a failure. */
	final Handler replies = new Handler(Looper.getMainLooper(), this);
	  
	public ProgressTask(DownloadService service) {
		super();
		this.service = service;
	}
	
    // Each run reports the download's percent as progress; 100 reports completion
    @Override  
    public void run() {  
        Message msg = new Message(); 
        if (ticks >= 100){
        	msg.what = 0;
        	cancel();
        }else{
        	msg.what = 2;
        	msg.arg1 = ticks;
        }
 
        service.handler.sendMessage(msg);  
    }

	@Override
	public boolean handleMessage(Message reply) {
		if (reply.arg1 != 0) {
			cancel();
			service.handler.sendEmptyMessage(1);
		} else {
			ticks = reply.arg2;
		}
		return true;
	}
}
