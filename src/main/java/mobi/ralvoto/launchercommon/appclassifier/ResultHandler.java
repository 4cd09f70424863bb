/*
 * Drives TestActivity's polling. Message 0 rechecks classifier readiness every 500 ms until it is
 * ready or 10 s have passed since startTime. Message 1 then loads and classifies the apps, sets
 * the adapter and shows the hit rate.
 */
package mobi.ralvoto.launchercommon.appclassifier;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ResultHandler extends Handler{
	final TestActivity activity;

	ResultHandler(TestActivity activity) {
		this.activity = activity;
	}

	@Override
    public void handleMessage(Message msg) {
		super.handleMessage(msg);
        switch (msg.what) {
			case 0:
				if (activity.classifier.isReady()) {
					activity.handler.sendEmptyMessage(1);
				} else {
					long now = System.currentTimeMillis();
					// Once the limit passes, no further message is posted, so polling stops for
					// good.
					if (now - activity.startTime > 10000) {
						activity.statusText.setText("等了十秒钟还没有加载出来，应该是哪里出问题了！");
					} else {
						activity.retryCount = activity.retryCount + 1;
						activity.statusText.setText("第" + activity.retryCount + "次重试");
						activity.handler.sendEmptyMessageDelayed(0, 500);
					}
				}
				break;
			case 1:
	            activity.loadApps();
	            activity.appList.setAdapter(new AppListAdapter(activity, activity));
	            
	            // Integer percentage, truncated: 37 found of 120 gives 3700 / 120 = 30%.
	            String result = String.format("Total:%d, found: %d, Hit rate: %d%%", activity.launchableApps.size(), activity.foundCount, (activity.foundCount * 100 / activity.launchableApps.size()));
	            Log.i("AppClassifierActivity", result);
	            activity.statusText.setText(result);
	            break;
        }
    }
	    
}
