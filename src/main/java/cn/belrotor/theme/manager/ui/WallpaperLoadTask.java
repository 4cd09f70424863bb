/*
 * Decodes a wallpaper preview bitmap off the UI thread and shows it in the chooser's preview
 * image. The background step opens the stream for the wallpaper at the given index of
 * chooser.wallpapers and decodes it at full size, retrying once at half size after an
 * OutOfMemoryError. The UI-thread step swaps the result into chooser.previewImage, recycles the
 * previous preview bitmap and clears chooser.loadTask. cancelLoad stops both the running decode
 * and the task, and a bitmap that arrives after cancellation is recycled rather than shown.
 */
package cn.belrotor.theme.manager.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.belrotor.theme2.IconLoader;
import cn.belrotor.theme2.WallpaperInfo;

import java.io.IOException;
import java.io.InputStream;

class WallpaperLoadTask extends AsyncTask<Integer, Void, Bitmap> {
	final WallpaperChooser chooser;

	@Override
	protected Bitmap doInBackground(Integer... params) {
		return loadBitmap(params);
	}

	@Override
	protected void onPostExecute(Bitmap b) {
		showBitmap(b);
	}

	WallpaperLoadTask(WallpaperChooser chooser) {
		this.chooser = chooser;
		decodeOptions.inDither = false;
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	/**
	 * Shared by both decode attempts; cancelLoad's requestCancelDecode acts on this object, and
	 * showBitmap reads its mCancel flag.
	 */
	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	protected Bitmap loadBitmap(Integer... args) {
		Bitmap b = null;
		if (!isCancelled()) {
			try {
				InputStream is = IconLoader.openIconStream(chooser
						.getPackageManager(), (WallpaperInfo) chooser.wallpapers.get(args[0]));
				if (is != null) {
					try {
						// Reset each run, because a previous run's retry may have left it at 2.
						decodeOptions.inSampleSize = 1;
						b = BitmapFactory.decodeStream(is, null, decodeOptions);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						// retry at half resolution, from a new stream: the first decode read this one
						try {
							is.close();
							is = IconLoader.openIconStream(chooser
									.getPackageManager(), (WallpaperInfo) chooser.wallpapers.get(args[0]));
							decodeOptions.inSampleSize = 2;
							b = BitmapFactory.decodeStream(is, null,
									decodeOptions);
						} catch (OutOfMemoryError e1) {
							e1.printStackTrace();
						}
					}
					is.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return b;
	}

	protected void showBitmap(Bitmap b) {
		if (b != null) {
			// A cancelled load recycles its own bitmap, so it never replaces the current preview
			// and its memory is freed at once.
			if (isCancelled() || decodeOptions.mCancel) {
				b.recycle();
				return;
			}
			if (chooser.previewBitmap != null)
				chooser.previewBitmap.recycle();
			ImageView iv = chooser.previewImage;
			iv.setImageBitmap(b);
			chooser.previewBitmap = b;
			Drawable drawable = iv.getDrawable();
			drawable.setFilterBitmap(true);
			drawable.setDither(true);
			iv.postInvalidate();
			// Only a shown bitmap clears loadTask; a null result leaves the field set.
			chooser.loadTask = null;
		}
	}
	
	void cancelLoad() {
		decodeOptions.requestCancelDecode();
		super.cancel(true);
	}
}
