/*
 * Binds a list of app maps to checkbox rows in the application selector. Each item is a Map whose
 * "ResolveInfo" entry supplies the title, package name and icon. checkedStates is a parallel list
 * of Booleans indexed by position: it sets each row's checkbox when the row is bound and is
 * updated when that checkbox is clicked. The adapter is its own checkbox listener, and each
 * checkbox carries its row position as its tag so a click can find its slot.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import mobi.ralvoto.launcher6i.R;

public class AppSelectorAdapter extends BaseAdapter implements View.OnClickListener
{
    private Context context;
    private List items;
    private List checkedStates;
    private View.OnClickListener checkListener;

    public AppSelectorAdapter(Activity context, List items, List checkedStates)
    {
        this.context = context;
        this.items = items;
        this.checkedStates = checkedStates;

        this.checkListener = this;
    }

    @Override
    public int getCount()
    {
        return this.items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the boxed position rather than the item map; row data is read from the lists
        // directly.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AppRowHolder holder;

        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.app_selector_row, null);
            holder = new AppRowHolder();

            holder.checkBox = (CheckBox)convertView.findViewById(R.id.app_checkbox);
            holder.name = (TextView)convertView.findViewById(R.id.app_name);
            holder.packageName = (TextView)convertView.findViewById(R.id.pkg_name);
            holder.icon = (ImageView)convertView.findViewById(R.id.app_logo);

            // Child views are made non-focusable so the row itself receives list item clicks,
            // which ToggleItemClickListener handles.
            holder.name.setFocusable(false);
            holder.packageName.setFocusable(false);
            holder.icon.setFocusable(false);
            holder.checkBox.setFocusable(false);

            convertView.setTag(holder);
        }
        else
        {
            holder = (AppRowHolder) convertView.getTag();
        }

        // Checkbox enablement follows the list's enabled flag, which AppLockSwitchListener clears;
        // recycled rows are reset in both directions.
        if (parent.isEnabled())
        {
            holder.checkBox.setEnabled(true);
        }
        else
        {
            holder.checkBox.setEnabled(false);
        }

        // The tag is rewritten on every bind because a recycled row moves to a new position;
        // onClick reads it back.
        holder.checkBox.setTag(position);
        holder.checkBox.setOnClickListener(checkListener);

        Map thisItem = (Map)this.items.get(position);
        ResolveInfo act = (ResolveInfo)thisItem.get("ResolveInfo");
        // A new AppInfo is built on each bind, so the title and icon come from IconCache every
        // time.
        AppInfo app = new AppInfo(act);

        holder.name.setText(app.getTitle());
        holder.packageName.setText(act.activityInfo.packageName);
        holder.icon.setImageBitmap(app.getIcon());

        holder.name.setSelected(true);
        // Unboxing requires checkedStates to hold a non-null Boolean at every position, or this
        // line throws.
        holder.checkBox.setChecked((Boolean) this.checkedStates.get(position));

        return convertView;
    }

    @Override
    public void onClick(View v)
    {
        // The checkbox has already toggled itself when the click arrives, so isChecked gives the
        // new value to store.
        boolean checked = ((CheckBox)v).isChecked();
        this.checkedStates.set((Integer) v.getTag(), checked);
    }
}
