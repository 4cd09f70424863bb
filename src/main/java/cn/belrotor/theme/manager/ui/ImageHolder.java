/*
 * Keeps a preview gallery item's image view in the view's tag for reuse.
 */
package cn.belrotor.theme.manager.ui;

import android.widget.ImageView;

final class ImageHolder {
	public ImageView image;
}
