/*
 * Feeds a list of AppInfo entries into a ListView and builds each row from a reusable view holder.
 * Every read here locks the list object, and bindHolder copies the entry out under that lock
 * before it touches any view. Row titles prefer the label of the installed package over the stored
 * label, and the base theme package gets fixed texts and a fixed icon.
 */
package cn.belrotor.theme.manager.online;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belrotor.theme.manager.IdRes;
import cn.belrotor.theme.manager.LayoutRes;
import cn.belrotor.theme.manager.ManagerDrawables;
import cn.belrotor.theme.manager.StringRes;
import cn.belrotor.theme2.ThemeScanner;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {

    AppListActivity activity;
	/**
	 * Raw list of AppInfo entries. Every access in this adapter locks on this object, so code
	 * elsewhere that changes the list must lock the same object.
	 */
	private ArrayList apps;
    private PackageManager packageManager;

    public AppListAdapter(AppListActivity activity, ArrayList list) {
        this.activity = activity;
        this.apps = list;
        this.packageManager = activity.getPackageManager();
    }

    public int getCount() {
        synchronized (apps) {
            return apps.size();
        }
	}

	/**
	 * ArrayList.get throws for a position outside the list, whereas bindHolder checks the range
	 * and returns quietly.
	 */
	public Object getItem(int position) {
        synchronized (apps) {
            return apps.get(position);
        }
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled. A new row is inflated, and its child views are cached in a holder stored
	 * as the view tag, only when convertView is null. A reused row gets its holder back from the
	 * tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        AppViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.appListItem, null);

            holder = new AppViewHolder();
            holder.icon = (ImageView)convertView.findViewById(IdRes.appIcon);
            holder.titleText = (TextView)convertView.findViewById(IdRes.appTitle);
            holder.subtitleText = (TextView)convertView.findViewById(IdRes.appSubtitle);
            holder.actionButton = (TextView) convertView.findViewById(IdRes.appAction);

            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder)convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        bindHolder(holder, position);

	    return convertView;
	}

    /**
     * Fills one row. An out-of-range position, a null holder or a null entry leaves the row
     * unchanged; for example, position 5 on a 5-item list returns at once.
     */
    private void  bindHolder(AppViewHolder holder, int position) {
        AppInfo app = null;
        synchronized (apps) {
            if (holder == null || apps == null || position < 0 || position > apps.size() - 1) {
                return;
            } else {
                app = (AppInfo)apps.get(position);
            }
        }

        if (app == null) {
            return;
        }

        Resources resources = activity.getResources();
        String unknownID = resources.getString(StringRes.defaultName);
        holder.app = app;
        Bitmap bitmap = null;
        // The icon is held by a soft reference, so a cleared or recycled bitmap shows an empty
        // image instead of failing.
        if (app.iconRef != null) {
            bitmap = (Bitmap)app.iconRef.get();
        }
        if (bitmap == null || bitmap.isRecycled()) {
            holder.icon.setImageBitmap(null);
        } else {
            holder.icon.setImageBitmap(bitmap);
        }

        // State 5 shows a disabled button. Any other state enables the button and attaches a new
        // click listener bound to this row's entry.
        if (app.state == 5) {
            holder.actionButton.setText(StringRes.actionDisabled);
            holder.actionButton.setEnabled(false);
            holder.actionButton.setFocusable(true);
        } else {
            holder.actionButton.setText(StringRes.actionApply);
            holder.actionButton.setEnabled(true);
            holder.actionButton.setFocusable(false);
            holder.actionButton.setOnClickListener(new AppActionClickListener(this, app));
        }

        // This check runs after the icon and button are set, so for the base theme package it
        // overrides the icon and the focusability chosen above.
        if (ThemeScanner.getBaseThemePackage(activity).equals(app.packageName)) {
            holder.titleText.setText(StringRes.baseThemeTitle);
            holder.subtitleText.setText(StringRes.baseThemeSubtitle);
            holder.icon.setImageResource(ManagerDrawables.iconPreview);
            holder.actionButton.setFocusable(true);
        } else {

            CharSequence label = null;
            try {
                // Any lookup failure, such as the package not being installed, leaves label null
                // so that the stored label is used instead.
                PackageInfo info = packageManager.getPackageInfo(app.packageName, PackageManager.GET_CONFIGURATIONS);
                label = info.applicationInfo.loadLabel(packageManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fallback order: the installed label, then the entry's stored label, then the default
            // name string.
            if (label != null && label.length() > 0) {
                holder.titleText.setText(label);
            } else {
                if (app.label != null && !app.label.equals("")) {
                    holder.titleText.setText(app.label);
                } else {
                    holder.titleText.setText(unknownID);
                }
            }
            // Writes the default name back into the entry, so the author stays filled for later
            // binds.
            if (app.author == null || app.author.equals("")) {
                app.author = unknownID;
            }
            holder.subtitleText.setText(app.author);
        }
    }
}
