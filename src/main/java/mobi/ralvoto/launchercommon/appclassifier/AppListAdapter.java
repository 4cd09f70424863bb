/*
 * Binds TestActivity's launchableApps into list rows showing icon, label, package name and
 * category, taking categories from packageCategories. Both lists are read straight from the
 * activity, so loadApps must run before this adapter is set. Rows whose category is the literal
 * "Not Found" are drawn in red.
 */
package mobi.ralvoto.launchercommon.appclassifier;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AppListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    final TestActivity activity;

    public AppListAdapter(TestActivity activity,Context context) {
    	this.activity = activity;
        this.inflater = LayoutInflater.from(context); 
    }

    @Override
    public final int getCount() {
        return activity.launchableApps.size();
    }

    @Override
    public final Object getItem(int position) {
        return activity.launchableApps.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        
        // A row is inflated only when no recycled view is supplied. Its child lookups are cached
        // in an AppViewHolder stored as the view's tag and reused on recycling.
        if (convertView == null) {
            holder = new AppViewHolder(activity);//自定义holder    
            convertView = inflater.inflate(LayoutIds.listItemLayout, null); 
            
            holder.icon = (ImageView) convertView.findViewById(ViewIds.iconId);
            holder.name = (TextView) convertView.findViewById(ViewIds.nameId);
            holder.packageText = (TextView) convertView.findViewById(ViewIds.packageNameId);
            holder.category = (TextView) convertView.findViewById(ViewIds.categoryId);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        ResolveInfo ri = (ResolveInfo) activity.launchableApps.get(position);
        PackageManager manager = activity.getPackageManager();
        holder.icon.setImageDrawable(ri.activityInfo.loadIcon(manager));
        
        // May be null when an id had no title in either locale; equals on the literal then fails,
        // and the row is drawn white.
        String category = (String) activity.packageCategories.get((Object) ri.activityInfo.packageName);
        // The colour is set in both branches because a recycled row keeps the colour from its
        // previous item.
        if ("Not Found".equals(category)) {
            holder.name.setTextColor(Color.RED);
            holder.packageText.setTextColor(Color.RED);
            holder.category.setTextColor(Color.RED);
        } else {
            holder.name.setTextColor(Color.WHITE);
            holder.packageText.setTextColor(Color.WHITE);
            holder.category.setTextColor(Color.WHITE);
        }

        holder.name.setText(ri.activityInfo.loadLabel(manager));
        holder.packageText.setText(ri.activityInfo.packageName);
        holder.category.setText(category);
        return convertView;
    }
}
