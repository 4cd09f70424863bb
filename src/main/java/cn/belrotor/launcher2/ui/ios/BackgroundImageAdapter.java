/*
 * Grid adapter showing one thumbnail per background counted by the activity's background manager.
 * A position is mapped to a name through getBackgroundName, and the thumbnail for that name is
 * loaded each time a cell is bound. A recycled ImageView therefore just receives a new bitmap.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

class BackgroundImageAdapter extends BaseAdapter {
    final IosLikeIconBackgroundActivity activity;
    Context context;
    public BackgroundImageAdapter(final IosLikeIconBackgroundActivity activity, Context c) {
        this.activity = activity;
        context = c;
    }

    public int getCount() {
        return activity.backgroundManager.backgroundCount();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView i;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            i = new ImageView(context);
            // The padding of 8 on each side is in raw pixels, not density-independent units.
            i.setPadding(8, 8, 8, 8);
        } else {
            i = (ImageView) convertView;
        }

        Bitmap b = activity.backgroundManager.loadThumbnail(activity.getBackgroundName(position));
        i.setImageBitmap(b);

        return i;
    }
}
