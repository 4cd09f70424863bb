/*
 * Adapter that draws each ApkInfo in the shared list as a row with an icon, a label, a version or
 * description line and an install button. getView reuses row views through an AppViewHolder tag,
 * and bindRow fills the holder on every call, so every property that depends on state is reset on
 * each bind. The button's tag and listener send clicks back to ApkInstallActivity.onClick.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import mobi.ralvoto.launcher6i.R;

public class AppListAdapter extends BaseAdapter {
    private Context context;
    private List items;
    private View.OnClickListener clickListener;
    /**
     * Loaded once in the constructor and shown for items that have no icon.
     */
    private Drawable placeholder;

    public AppListAdapter(final Activity context, final List items, final View.OnClickListener clickListener) {
        this.context = context;
        // The list is shared with AppListLoader, which adds to it on the UI thread and then calls
        // notifyDataSetChanged.
        this.items = items;
        this.clickListener = clickListener;
        this.placeholder = context.getResources().getDrawable(R.drawable.icon_placeholder);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(final int position) {
        // Returns the boxed position, not the ApkInfo; rows read their items straight from the
        // list.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = null;
        AppViewHolder holder = null;
        if (convertView == null) {
        	view = LayoutInflater.from(this.context).inflate(R.layout.apk_install_row, null);
            holder = new AppViewHolder();
            holder.logo            = (ImageView)   view.findViewById(R.id.app_logo);
            holder.nameView        = (TextView) view.findViewById(R.id.app_name);
            holder.versionView     = (TextView) view.findViewById(R.id.app_ver);
            holder.installButton   = (IPhoneButton) view.findViewById(R.id.btn_install);
            holder.progressBar     = (ProgressBar) view.findViewById(R.id.progress);
            holder.infoLayout      = (LinearLayout) view.findViewById(R.id.app_infos);
            holder.rowView   	   = view.findViewById(R.id.app_row);
            
            holder.logo.setFocusable(false);
            holder.nameView.setFocusable(false);
            holder.versionView.setFocusable(false);
            holder.progressBar.setFocusable(false);
            holder.installButton.setFocusable(true);
            view.setTag(holder);
        } else {
        	view = convertView;
        	holder = (AppViewHolder) view.getTag();
        }
        
        bindRow(holder, position);
        return view;
    }

    private void bindRow(final AppViewHolder holder, final int position) {
    	if (holder != null && items != null && position >= 0 && position <= items.size()) {
    		final ApkInfo apkInfo =(ApkInfo) this.items.get(position);
    		if (apkInfo != null) {  
    			final Resources res = context.getResources();
    			// Stored so the click handler can find the item through the button's tag.
    			holder.apkInfo = apkInfo;
    			holder.nameView.setText(apkInfo.getLabel());
    			holder.nameView.setSelected(true);
    			String description = apkInfo.getRemoteDescription();
    			// Base ApkInfo returns no description, so local archives show version code and
    			// size. The size is passed in KB: 3,145,728 bytes >> 10 = 3072, which is shown as
    			// 3.00 MB.
    			if(description == null)
    				holder.versionView.setText(String.format("%s: %d \t\t%s: %s", res.getString(R.string.apkinstaller_version), 
    					apkInfo.getVersionCode(), res.getString(R.string.apkinstaller_szie), formatSize(apkInfo.getFileSize() >> 10)));
    			else
    				holder.versionView.setText(description);
    			if(apkInfo.getIcon() != null)
    				holder.logo.setImageDrawable(apkInfo.getIcon());
    			else
    				holder.logo.setImageDrawable(placeholder);

    			// Even and odd rows alternate between the two background colors.
    			holder.rowView.setBackgroundResource(position % 2 == 0 
    					? R.color.iphone_list_row_1_color : R.color.iphone_list_row_2_color);
    			
    			if(apkInfo.isInstalled()) {
    				holder.installButton.setEnabled(false);
    				holder.installButton.setText(R.string.apkinstaller_installed);
    			} else {
    				holder.installButton.setEnabled(true);
    				holder.installButton.setText(R.string.apkinstaller_install);
    			}
    			
    			// Checked after the installed text is set, so a downloading row's button reads
    			// cancel. INVISIBLE keeps the info area's space while the progress bar is shown.
    			if ((apkInfo instanceof RemoteApkInfo) &&
    				((RemoteApkInfo)apkInfo).isDownloading()) {
    				final RemoteApkInfo info = (RemoteApkInfo)apkInfo;
	                holder.progressBar.setVisibility(View.VISIBLE);
	                holder.infoLayout.setVisibility(View.INVISIBLE);
	                holder.progressBar.setProgress(info.getProgress());
	                holder.installButton.setText(R.string.cancel);
	            } else {
	            	holder.progressBar.setVisibility(View.INVISIBLE);
	            	holder.infoLayout.setVisibility(View.VISIBLE);
	            }
    			
    			// Listener and tag are set on every bind because a recycled row may have held
    			// another item.
    			if(this.clickListener != null) {
    				holder.installButton.setOnClickListener(this.clickListener);
    				holder.installButton.setTag(holder);
    			}
    		}
    	}
    }
    
    /**
     * Takes a size that is already in KB. Below 1024 it prints whole KB, e.g. 500 KB; from 1024 it
     * divides by 1024 and labels MB, e.g. 1536 gives 1.50 MB; from 1024*1024 it divides by that
     * and labels GB.
     */
    private String formatSize(final long size) {
    	final float MB = 1024 * 1024;
    	final long KB = 1024;
    	if(size >= MB)
    		return String.format("%.02f GB", size / MB);
    	if(size >= KB && size < MB)
    		return String.format("%.02f MB", size / (float)KB);
    	return String.format("%d KB", size);
    }
}
