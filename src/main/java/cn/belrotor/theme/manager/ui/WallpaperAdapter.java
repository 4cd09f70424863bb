/*
 * Supplies one image view per wallpaper in the chooser's list and loads each drawable through
 * IconLoader when its view is bound.
 */
package cn.belrotor.theme.manager.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.belrotor.theme.manager.LayoutRes;
import cn.belrotor.theme2.IconLoader;
import cn.belrotor.theme2.WallpaperInfo;

class WallpaperAdapter extends BaseAdapter {
	final WallpaperChooser activity;
	private LayoutInflater inflater;

	/**
	 * The inflater comes from the second argument, which may differ from the activity that
	 * supplies the data.
	 */
	WallpaperAdapter(WallpaperChooser activity, WallpaperChooser source) {
		this.activity = activity;
		this.inflater = source.getLayoutInflater();
	}

	public int getCount() {
		return activity.wallpapers.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching gives the item the parent's layout
			// params; the layout's root must be an ImageView.
			convertView = this.inflater.inflate(
					LayoutRes.wallpaperItem,
					parent, false);
		}
		ImageView imageView = (ImageView) convertView;
		WallpaperInfo wallpaperInfo;
		if ((wallpaperInfo = (WallpaperInfo) activity.wallpapers.get(position)) != null) {
			imageView
					.setImageDrawable(IconLoader.loadDrawable(
							activity.getPackageManager(),
							wallpaperInfo));
		}

		Drawable drawable;
		// Dithering reduces banding on the thumbnail; a null drawable is only logged, and the view
		// is still returned.
		if ((drawable = imageView.getDrawable()) != null) {
			drawable.setDither(true);
		} else {
			Log.e(WallpaperChooser.TAG, "Error decoding thumbnail resId="
					+ position + " for wallpaper #" + position);
		}

		return imageView;
	}
}
