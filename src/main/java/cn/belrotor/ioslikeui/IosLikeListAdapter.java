/*
 * The adapter owned by one IosLikeListContainer, which replaces items and noticeImage and then
 * calls notifyDataSetChanged. getView reuses or inflates a row and sets its title and icon. It
 * then picks the detail by type: a switch for type 0, a check mark for type 4, otherwise the
 * callback's value or the stored detail.
 */
package cn.belrotor.ioslikeui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the rows of an IosLikeListContainer; getItem gives the row's IosLikeListItem.
 */
class IosLikeListAdapter extends BaseAdapter {
    /**
     * Set as the listener of every switch, so each flip goes back to the container.
     */
    final IosLikeListContainer container;
    /**
     * Replaced wholesale by setItems; because getItemId returns the position, ids change when rows
     * move.
     */
    List items = new ArrayList();
    Drawable noticeImage;

    IosLikeListAdapter(IosLikeListContainer container) {
        this.container = container;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IosLikeListItem item = (IosLikeListItem) items.get(position);
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.ios_list_item, parent, false);
        }
        // A background of 0 leaves the row's current background untouched.
        if (item.background != 0) {
            row.setBackgroundResource(item.background);
        }
        TextView title = (TextView) row.findViewById(R.id.title);
        title.setText(item.title);
        title.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);

        TextView detail = (TextView) row.findViewById(R.id.detail);
        IosLikeToggleButton toggle = (IosLikeToggleButton) row.findViewById(R.id.toggle);
        toggle.setVisibility(item.type == 0 ? View.VISIBLE : View.GONE);
        String text = item.detail;
        if (item.type == 0) {
            // The tag lets onToggleChanged find the item from the button alone.
            toggle.setTag(item);
            // Only Boolean.TRUE checks the switch; null or a non-Boolean value leaves it off.
            toggle.setChecked(Boolean.TRUE.equals(item.callback.getValue(parent.getContext(), item)));
            toggle.setOnToggleChangedListener(container);
        } else if (item.type == 4) {
            // Shows a check mark when value is "true"; type 4 ignores both detail and callback.
            text = item.isDefaultOn() ? "\u2713" : null;
        } else if (item.callback != null) {
            // String.valueOf turns a null value into the text "null".
            text = String.valueOf(item.callback.getValue(parent.getContext(), item));
        }
        detail.setText(text);
        detail.setCompoundDrawablesWithIntrinsicBounds(null, null, noticeImage, null);
        return row;
    }
}
