/*
 * Binds CategoryItem entries to rows of a CategoryListView, each a text view showing the category
 * name with a cover picture as its left compound drawable. As in the grid adapter, the row's tag
 * records the item already shown, and a missing or emptied bitmap reference yields the list's
 * placeholder plus a bitmap request to the list's loader. Loaded covers are scaled to the width of
 * the list's padding rectangle and wrapped in a CoverDrawable.
 */
package mobi.ralvoto.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ralvoto.wallpaper.loader.CategoryItem;

public class CategoryListAdapter extends ArrayAdapter {

    final CategoryListView listView;
    private final LayoutInflater inflater;
    
    public CategoryListAdapter(CategoryListView view, Context context, ArrayList wallpapers) {
        super(context, 0, wallpapers);
        listView = view;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryItem itemInfo = (CategoryItem)getItem(position);
        View itemView;

        if (convertView == null) {
            itemView = inflater.inflate(Layouts.categoryListItem, parent, false);
        } else {
            itemView = convertView;
        }

        TextView textView = (TextView)itemView.findViewById(android.R.id.text1);
        if (itemInfo != itemView.getTag()) {
            // Three leading spaces set the name apart from the drawable on its left.
            textView.setText("   " + itemInfo.name);
            if (itemInfo.bitmap != null && itemInfo.bitmap.get() != null) {
                int h;
                float fw = (float)((Bitmap)itemInfo.bitmap.get()).getWidth();
                float fh = (float)((Bitmap)itemInfo.bitmap.get()).getHeight();
                // compute new size.
                float m = (float)listView.padding.width() / (float)fw;
                h = listView.padding.height();
                if (fh * m < 0.9f * listView.padding.height()) {
                    h = (int)(fh * m);
                }
                // Scaling is done without filtering, and a new scaled bitmap is made on every
                // rebind of the row.
                Bitmap cover = Bitmap.createScaledBitmap((Bitmap)itemInfo.bitmap.get(), listView.padding.width(), h, false);
                textView.setCompoundDrawablesWithIntrinsicBounds(new CoverDrawable(cover), null, null, null);
                itemView.setTag(itemInfo);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(listView.placeholder, null, null, null);
                // Clearing the tag forces a rebind once the cover arrives.
                itemView.setTag(null);
                listView.category.requestBitmap(listView.categoryId, position);
            }
        } else if (itemInfo.bitmap == null || itemInfo.bitmap.get() == null){
            // The row already shows this item but its bitmap has since gone, so it is requested
            // again and the case is logged.
            listView.category.requestBitmap(listView.categoryId, position);
            Log.e("CategoryListView", "Error - info.coverIcon == null in showing");
        }
        
        return itemView;
    }

    @Override
    public int getItemViewType(int position) {
        // 20 view types by remainder: positions 5 and 25 share type 5 and may reuse each other's
        // rows.
        return position % 20;
    }

    @Override
    public int getViewTypeCount() {
        return 20;
    }
}
