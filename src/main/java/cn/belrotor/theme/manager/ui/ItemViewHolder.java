/*
 * Holds a theme gallery item's title, thumbnail and selected-icon views for reuse.
 */
package cn.belrotor.theme.manager.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
	public TextView title;
	public ImageView thumbnail;
	public ImageView reflection;
}
