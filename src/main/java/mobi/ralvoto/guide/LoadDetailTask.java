/*
 * Worker-thread job: it loads the image for the given key through ImageLoader into the activity's
 * bitmap field. It then messages the activity's handler with a what of 0, or 1 when the result is
 * null.
 */
package mobi.ralvoto.guide;

import android.os.Message;

import mobi.ralvoto.guide.support.ImageLoader;

class LoadDetailTask implements Runnable {
	final Detail_Activity activity;
	final String packageName;

	LoadDetailTask(Detail_Activity activity, String packageName) {
		this.activity = activity;
		this.packageName = packageName;
	}

	@Override
	public void run(){
		activity.bitmap = ImageLoader.getInstance(activity).loadImageWithOptions(packageName, false);

		Message msg = new Message();

		if (activity.bitmap == null) {
			msg.what = 1;
		} else {
			msg.what = 0;
		}

		activity.handler.sendMessage(msg);
	}
}
