/*
 * List adapter with one thumbnail per entry of the chooser's thumbnailIds: the count follows that
 * list, and both item and id are simply the position. Each view is a recycled or newly inflated
 * ImageView set to that resource and dithered.
 */
package cn.belrotor.launcher2;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.belrotor.launcher2.util.Logger;

import mobi.ralvoto.launcher6i.R;

class WallpaperAdapter extends BaseAdapter {

    final WallpaperChooser chooser;

    private LayoutInflater mInflater;

    WallpaperAdapter(final WallpaperChooser chooser, final WallpaperChooser context) {
        this.chooser = chooser;
        mInflater = context.getLayoutInflater();
    }

    public int getCount() {
        return chooser.thumbnailIds.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view;
        if (convertView == null) {
            // attachToRoot is false, so parent's layout params apply without adding the view to
            // parent, as the adapter contract requires.
            view = (ImageView) mInflater.inflate(R.layout.wallpaper_item, parent, false);
        } else {
            view = (ImageView) convertView;
        }
        int resId = chooser.thumbnailIds.get(position);
        view.setImageResource(resId);
        Drawable drawable = view.getDrawable();
        // A null drawable means the resource gave no image; the failure is logged and the empty
        // view is still returned.
        if (drawable != null) {
            drawable.setDither(true);
        } else {
            Logger.error("LAUNCHER", "Error decoding thumbnail resId=" + resId
                    + " for wallpaper #" + position);
        }
        return view;
    }
}
