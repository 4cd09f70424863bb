/*
 * Loads one request's bitmap, caches it under its URL, then posts a display task on the thread of
 * the view's activity.
 */
package cn.belrotor.launcher2.hub;

import android.app.Activity;
import android.graphics.Bitmap;

class BitmapLoadTask implements Runnable {
	final ImageLoader loader;
	ImageRequest request;

	BitmapLoadTask(ImageLoader loader, ImageRequest request) {
		this.loader = loader;
		this.request = request;
	}

	@Override
	public void run() {
		// check if the view's tag is not changed
		if (loader.isViewReused(request))
			return;
		// load image
		Bitmap bitmap = loader.loadBitmap(request.url);
		// put to cache
		if (bitmap != null)
			loader.memoryCache.put(request.url, bitmap);

		// Checked again because loading takes time and the view may be rebound meanwhile. The
		// bitmap stays cached for later requests.
		if (loader.isViewReused(request))
			return;

		// A null bitmap is still passed on, so the fallback icon is shown. The view's context must
		// be an Activity.
		BitmapDisplayTask task = new BitmapDisplayTask(loader, bitmap, request);
		((Activity) request.view.getContext()).runOnUiThread(task);
	}
}
