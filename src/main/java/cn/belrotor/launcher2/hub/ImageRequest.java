/*
 * Pairs a bitmap URL with the ImageView that should show it, for the loader's load and display
 * tasks.
 */
package cn.belrotor.launcher2.hub;

import android.widget.ImageView;

class ImageRequest {
	public String url;
	public ImageView view;
	final ImageLoader loader;

	public ImageRequest(ImageLoader loader, String url, ImageView view) {
		this.url = url;
		this.view = view;
		this.loader = loader;
	}

}
