/*
 * Each position indexes activity.themes, and that entry goes to the theme manager's getNamedIcon
 * for the bitmap. Cells are plain ImageViews, created once with padding and reused by setting a
 * new bitmap each time they are bound.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Thumbnail grid with one cell per icon of the current theme, named in activity.themes.
 */
class ThemeImageAdapter extends BaseAdapter {

    final IosLikeIconCurrentThemeActivity activity;
    Context context;
    public ThemeImageAdapter(final IosLikeIconCurrentThemeActivity activity, Context c) {
        this.activity = activity;
        context = c;
    }

    public int getCount() {
        return activity.themes.size();
    }

    /**
     * getItem returns the position itself rather than the theme name, so callers index
     * activity.themes themselves, as ThemeItemClickListener does.
     */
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
            // The padding of 8 on each side is in raw pixels.
            i.setPadding(8, 8, 8, 8);
        } else {
            i = (ImageView) convertView;
        }

        String packageName = activity.themes.get(position);
        Bitmap b = activity.themeManager.getNamedIcon(packageName);
        i.setImageBitmap(b);

        return i;
    }
}
