/*
 * Grid of ImageItem thumbnails for one category, backed by a CategoryGridAdapter over a private
 * list that this view fills and clears. The adapter does not notify on change, so each method that
 * adds items calls notifyDataSetChanged itself. When not scrollable, the grid is measured with an
 * unbounded-style height so it shows all rows. Tapping an item whose bitmap has loaded asks the
 * hosting WallpaperOnlineActivity to show a preview.
 */
package mobi.ralvoto.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import mobi.ralvoto.wallpaper.loader.ImageItem;
import mobi.ralvoto.wallpaper.loader.ImageLoader;

public class CategoryGridView
extends GridView
implements AdapterView.OnItemClickListener
{
	ImageLoader category;
	int categoryId;
    private CategoryGridAdapter adapter;
    Drawable placeholder;
    private boolean scrollable;
    private ArrayList wallpapers;

    public CategoryGridView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        wallpapers = new ArrayList();
        placeholder = getResources().getDrawable(DrawableResourceIds.drawableIdSecond);
        adapter = new CategoryGridAdapter(this, getContext(), wallpapers);
        adapter.setNotifyOnChange(false);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public void setup(ImageLoader g, int cid)
    {
        category = g;
        categoryId = cid;
    }

    public void setCategoryId(int i)
    {
        categoryId = i;
    }

    public int getCategoryId()
    {
        return categoryId;
    }

    public void setScrollable(boolean flag)
    {
        scrollable = flag;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 0x80000000 is MeasureSpec.AT_MOST and 0x1fffffff is the largest size a spec can carry,
        // so the grid reports the full height of all its rows.
        if(scrollable)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else
            super.onMeasure(widthMeasureSpec, android.view.View.MeasureSpec.makeMeasureSpec(0x1fffffff, 0x80000000));
    }

    public void clearWallpapers()
    {
        // Does not notify the adapter, so the grid keeps showing the old items until the next
        // notify.
        wallpapers.clear();
    }

    public void setWallpapers(ArrayList imageset)
    {
        wallpapers.clear();
        addWallpapers(imageset);
    }

    /**
     * Appends after the existing items. setWallpapers clears first, so both paths end in a single
     * notifyDataSetChanged.
     */
    public void addWallpapers(ArrayList imageset)
    {
        int i = imageset.size();
        for(int j = 0; j < i; j++)
        {
            ImageItem wallpaper = (ImageItem)imageset.get(j);
            wallpapers.add(wallpaper);
        }

        adapter.notifyDataSetChanged();
    }

    public void onBitmapLoaded(int index, Bitmap bp)
    {
        // Out-of-range indexes are ignored, such as index 5 when only 3 items are held. Otherwise
        // the grid is redrawn so the loaded bitmap shows.
        if(index < 0 || index >= wallpapers.size())
            return;
        ImageItem item = (ImageItem)getAdapter().getItem(index);
        adapter.notifyDataSetChanged();
    }

    public void onItemClick(AdapterView parent, View view, int position, long id){
        Object obj = parent.getItemAtPosition(position);
        // Items without a bitmap ignore taps. The context must be a WallpaperOnlineActivity, or
        // the cast fails.
        if(((ImageItem)obj).bitmap != null){
            ((WallpaperOnlineActivity)getContext()).showPreview(categoryId, position, (ImageItem)obj);
        }
    }
}
