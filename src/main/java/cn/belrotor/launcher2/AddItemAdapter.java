package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ralvoto.launcher6i.R;

/**
 * Adapter offering two AppMenuItems, shortcuts and widgets, for adding
 * items to the launcher.
 */
public class AddItemAdapter extends BaseAdapter {

    /**
     * Rows are always inflated from add_list_item, whose root must be a TextView for the cast in
     * getView.
     */
    private final LayoutInflater inflater;
    private final ArrayList items = new ArrayList();


    /**
     * Creates the adapter, setting up the inflater for layout views and
     * creating the two AppMenuItem values.
     *
     * @param launcher the active Launcher2 context
     */
    public AddItemAdapter(Launcher launcher) {
        this.inflater = (LayoutInflater) launcher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources r = launcher.getResources();
        // The last argument tags each entry: 0 for shortcuts, 1 for widgets.
        items.add(new AppMenuItem(this, r, R.string.group_shortcuts, R.drawable.ic_launcher_shortcut, 0));
        items.add(new AppMenuItem(this, r, R.string.group_widgets, R.drawable.ic_launcher_appwidget, 1));
    }


    /**
     * Delegation method to retrieve the view that fits the position provided.
     *
     * @param position int value indicating the position
     * @param convertView the view to be converted
     * @param parent the parent ViewGroup holding this view
     * @return a new View, or the updated convertView 
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppMenuItem item = (AppMenuItem) getItem(position);
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.add_list_item, parent, false);
        }
        TextView textView = (TextView) view;
        // The row is tagged with its AppMenuItem so click handlers can read which entry was
        // picked.
        textView.setTag(item);
        textView.setText(item.title);
        textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        return view;
    }


    /**
     * Fetches how many items there are.
     *
     * @return int of the number of items contained in this adapter
     */
    @Override
    public int getCount() {
        return items.size();
    }


    /**
     * Fetches the item at a given position.
     *
     * @param position int of the location
     * @return AppMenuItem object found in the list
     */
    @Override
    public Object getItem(int position) {
        // The position must be 0 or 1; anything else throws from the list.
        return items.get(position);
    }


    /**
     * Fetches the id of the item at a given position.
     *
     * @param position int of the requested item
     * @return the position itself
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
