/*
 * Supplies grid cells for a theme list, each showing a theme's preview bitmap and name over a
 * highlight strip. The strip's color depends on whether the theme's package pattern matches the
 * current package. The current package starts as this app's own package name and changes through
 * selectItem or setCurrentPackage, which redraw the grid only on a real change. Reads of the list
 * lock on the list object itself.
 */
package cn.belrotor.theme.manager.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.belrotor.theme.manager.IdRes;
import cn.belrotor.theme.manager.LayoutRes;
import cn.belrotor.theme.manager.ManagerColors;
import cn.belrotor.theme2.ThemeInfo;

import java.util.ArrayList;

public class ThemePreviewGridAdapter extends BaseAdapter {
	private Context context = null;
	private ArrayList themes = null;
	private String currentPackage;

	public ThemePreviewGridAdapter(Context context, ArrayList data) {
		this.context = context;
		this.themes = data;
		this.currentPackage = context.getPackageName();
	}

	public void selectItem(int index) {
		// Negative or past-the-end indexes are ignored.
		if ((this.themes != null) && (index >= 0)
				&& (this.themes.size() > index)) {
			setCurrentPackage(((ThemeInfo) this.themes.get(index)).packagePattern);
		}
	}

	public void setCurrentPackage(String packageName) {
		if (packageName != null) {
			// Equal names skip the redraw, so selecting the current theme again does nothing.
			int changed = !packageName.equals(this.currentPackage) ? 1 : 0;
			this.currentPackage = packageName;
			if (changed != 0) {
				notifyDataSetChanged();
			}
		}
	}

	public int getCount() {
		int count = 0;
		if (this.themes != null) {
			synchronized (this.themes) { // 锁定themes绑定的对象，总在同一时间内只允许一个线程执行特定的代码块，其余的线程必须等待当前线程执行完毕后才可以执行该代码块;
				count = this.themes.size();
			}
		}

		return count;
	}

	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					LayoutRes.previewGridItem, null);
		}
		ThemePreviewThumbnailView thumbnailView = (ThemePreviewThumbnailView) convertView
				.findViewById(IdRes.previewThumbnail);
		View highlightView = convertView.findViewById(IdRes.previewHighlight);
		TextView titleView = (TextView) convertView
				.findViewById(IdRes.previewTitle);
		ThemeInfo themeInfo;
		// Positions past the current size return the recycled or new view without filling it.
		synchronized (this.themes) {
			if ((this.themes == null) || (position >= this.themes.size())) {
				return convertView;
			}

			themeInfo = (ThemeInfo) this.themes.get(position);
		}
		if (themeInfo != null) {
			int color;
			// Recycled previews are not drawn; the cell shows no image instead.
			if ((themeInfo.preview != null)
					&& (!themeInfo.preview.isRecycled())) {
				thumbnailView
						.setImageBitmap(themeInfo.preview);
			} else {
				thumbnailView.setImageBitmap(null);
			}
			String packagePattern = themeInfo.packagePattern;
			// The current theme's strip uses the titleText color, and every other theme's strip
			// uses the cancelButton color.
			color = (this.currentPackage.equals(packagePattern) ? 1 : 0) != 0 ? this.context
					.getResources().getColor(ManagerColors.titleText)
					: this.context.getResources().getColor(
							ManagerColors.cancelButton);

			// A null name shows empty text, so a recycled cell does not keep another theme's
			// title.
			if (themeInfo.themeName != null) {
				titleView.setText(themeInfo.themeName);
			} else {
				titleView.setText("");
			}
			highlightView.setBackgroundColor(color);
		} else {
			Log.e("ThemePreviewGridAdapter", "index error: position: "
					+ position + " but data size is: "
					+ this.themes.size());
		}

		return convertView;
	}
}
