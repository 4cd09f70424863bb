/*
 * One preview cache slot, holding a raw bitmap and a display bitmap.
 */
package cn.belrotor.theme.manager.ui;

import android.graphics.Bitmap;

final class ThumbnailCacheEntry {
	Bitmap raw;
	Bitmap display;
}
