/*
 * List of CategoryItem rows backed by a CategoryListAdapter that shares this view's private list.
 * The view also holds a placeholder drawable and a padding rect built from dimension resources.
 * setWallpapers replaces the list contents and notifies once, because automatic notification is
 * turned off. onBitmapLoaded only redraws and logs.
 */
package mobi.ralvoto.wallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.ralvoto.wallpaper.loader.CategoryItem;
import mobi.ralvoto.wallpaper.loader.ImageLoader;

public class CategoryListView extends ListView {
    ImageLoader category;
    int categoryId;
    final Drawable placeholder;
    final Rect padding;
    private ArrayList wallpapers;
    private CategoryListAdapter adapter;

    public CategoryListView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        wallpapers = new ArrayList();
        padding = new Rect();
        Resources resources = getResources();
        placeholder = resources.getDrawable(DrawableResourceIds.drawableIdSecond);
        // The padding rect has zero left and top; right and bottom come from the two dimension
        // resources.
        padding.set(0, 0, resources.getDimensionPixelSize(ViewResourceIds.viewIdSecondary), resources.getDimensionPixelSize(ViewResourceIds.viewIdPrimary));
        adapter = new CategoryListAdapter(this, getContext(), wallpapers);
        adapter.setNotifyOnChange(false);
        setAdapter(adapter);
    }

    public void setup(ImageLoader g, int cid) {
        category = g;
        categoryId = cid;
    }

    public void setWallpapers(ArrayList imageset) {
        int i = imageset.size();
        wallpapers.clear();
        for (int j = 0; j < i; j++) {
            CategoryItem catecory = (CategoryItem) imageset.get(j);
            wallpapers.add(catecory);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike the grid view, the index is not range-checked here, so it must be a valid adapter
     * position.
     */
    public void onBitmapLoaded(int index, Bitmap bp) {
        CategoryItem item = (CategoryItem) getAdapter().getItem(index);
        adapter.notifyDataSetChanged();
        Log.d("CategoryListView", "info [" + item + "] bitmap loading is finished");
    }
}
