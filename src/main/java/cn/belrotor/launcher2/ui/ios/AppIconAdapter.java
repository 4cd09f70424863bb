/*
 * Grid adapter listing the apps held in the activity's apps list, one labelled icon per entry.
 * Each cell is a TextView inflated once and reused through an AppIconViewHolder stored as the
 * view's tag. The label comes from the entry's ResolveInfo, and the icon from the package manager,
 * scaled to the activity's iconSize and drawn above the text.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mobi.ralvoto.launcher6i.R;

class AppIconAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    final IosLikeIconApplicationIconActivity activity;
    
    public AppIconAdapter(final IosLikeIconApplicationIconActivity activity, final Context context) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return activity.apps.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are identified by position alone; callers read the ResolveInfo from activity.apps
        // themselves, as AppIconItemClickListener does.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppIconViewHolder holder;
        // Recycled views carry their holder in the tag, so findViewById runs only when a new view
        // is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ios_original_icon, null);
            holder = new AppIconViewHolder(this);
            holder.label = (TextView)convertView.findViewById(R.id.ios_original_icon);
            convertView.setTag(holder);
        } else {
            holder = (AppIconViewHolder)convertView.getTag();
        }

        TextView label = holder.label;

        ResolveInfo info = activity.apps.get(position);
        label.setText(info.loadLabel(activity.packageManager));
        ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        try {
            // If the component cannot be found, getActivityIcon throws NameNotFoundException; the
            // catch leaves the label set and the cell keeps whatever compound drawable it already
            // had.
            Drawable d = activity.packageManager.getActivityIcon(component);
            if (d != null) {
                // setCompoundDrawables draws the drawable with the bounds it already has, so they
                // are set first; an iconSize of 96 by 96 gives a 96 by 96 icon whatever the
                // drawable's own size.
                d.setBounds(0, 0, activity.iconSize.width, activity.iconSize.height);
                label.setCompoundDrawables(null, d, null, null);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return convertView;
    }
}
