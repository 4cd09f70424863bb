package cn.belrotor.launcher2.hub;

import android.graphics.Bitmap;

import mobi.ralvoto.launcher6i.R;

/**
 * Hands a loaded bitmap, or null when loading failed, to the UI thread for one image request.
 */
class BitmapDisplayTask implements Runnable {
	final ImageLoader loader;
	ImageRequest request;
	/** Bitmap to display */
	Bitmap bitmap;

	public BitmapDisplayTask(ImageLoader loader, Bitmap bitmap,
			ImageRequest request) {
		this.loader = loader;
		this.bitmap = bitmap;
		this.request = request;
	}

	@Override
	public void run() {
		// Returns early when isViewReused is true for this request; the same check guards
		// BitmapLoadTask, so both must agree on its meaning.
		if (loader.isViewReused(request))
			return;
		if (bitmap != null)
			request.view.setImageBitmap(bitmap);
		else
			request.view.setImageResource(R.drawable.hub_notification);
	}
}
