/*
 * Plain holder pairing a theme entry with one preview bitmap and the Uri it came from. The
 * no-argument constructor leaves all three fields null.
 */
package cn.belrotor.theme.manager.online;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Record the info of preview image of the
 * theme items
 *
 */
public class AppPreview {

	public AppInfo app = null;
	public Bitmap preview = null;
	public Uri     uri = null;

	public AppPreview() {}
	public AppPreview(AppInfo info, Bitmap bm, Uri preView) {
		app = info;
		preview = bm;
		uri = preView;
	}
}
