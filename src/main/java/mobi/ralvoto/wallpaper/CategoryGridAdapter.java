/*
 * Binds a list of ImageItem entries to image cells of a CategoryGridView. Each cell's tag records
 * the item whose bitmap it already shows, so a recycled cell is rebound only when its item
 * changes. When an item has no bitmap, or its reference has been emptied, the cell shows the
 * grid's placeholder and the grid's category loader is asked for that position's bitmap.
 */
package mobi.ralvoto.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import mobi.ralvoto.wallpaper.loader.ImageItem;

public class CategoryGridAdapter extends ArrayAdapter {

    final CategoryGridView gridView;
    private final LayoutInflater inflater;
    
    public CategoryGridAdapter(CategoryGridView view, Context context, ArrayList wallpapers) {
        super(context, 0, wallpapers);
        gridView = view;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageItem itemInfo = (ImageItem)getItem(position);
        ImageView itemView;

        if (convertView == null) {
            itemView = (ImageView)inflater.inflate(Layouts.gridItem, parent, false);
        } else {
            itemView = (ImageView)convertView;
        }

        // A tag equal to the item means the cell already shows this item's bitmap and needs no
        // work.
        if (itemInfo != itemView.getTag()) {
            
            // The bitmap reference can exist yet return null from get(), so both are checked
            // before use.
            if (itemInfo.bitmap != null && itemInfo.bitmap.get() != null) {
                itemView.setImageBitmap((Bitmap)itemInfo.bitmap.get());
                itemView.setTag(itemInfo);
            } else {
                itemView.setImageDrawable(gridView.placeholder);
                // Clearing the tag makes the next getView for this cell bind again instead of
                // treating the placeholder as current.
                itemView.setTag(null);
                gridView.category.requestBitmap(gridView.categoryId, position);
            }
        } else if (itemInfo.bitmap == null || itemInfo.bitmap.get() == null){
            Log.e("CategoryGridView", "Error - info.ThumbnailIcon == null in showing");
        }
        
        return itemView;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Positions map to 40 view types by remainder, so only cells with equal remainders are
        // recycled into each other, e.g. positions 3 and 43 share type 3.
        return position % 40;
    }

    @Override
    public int getViewTypeCount() {
        return 40;
    }
}
