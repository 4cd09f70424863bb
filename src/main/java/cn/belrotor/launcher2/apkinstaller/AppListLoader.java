/*
 * Background task that builds the installer's list from each Uri it is given. File Uris are
 * scanned for archives; other Uris are fetched as a remote JSON list, which is cached in
 * preferences and filtered. Each item is checked against installed packages and published one at a
 * time. onProgressUpdate adds items that are not installed to the activity's list on the UI
 * thread, and onPostExecute closes the activity with a toast when nothing was found.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import mobi.ralvoto.launcher6i.R;

class AppListLoader extends AsyncTask<Uri, ApkInfo, Integer> {
	/**
	 * Static and created once from the first activity, so all loaders share the remote_appinfo
	 * preferences that hold the cached list.
	 */
	private static SharedPreferences prefs;
	private ApkInstallActivity activity;
	/**
	 * The same list the adapter wraps; it changes only in onItemLoaded, which runs on the UI
	 * thread.
	 */
	ArrayList results;
	private String url;
	
	public AppListLoader(final ApkInstallActivity activity, final ArrayList results, final String url) {
		this.activity = activity;
		this.results = results;
		this.url = url;
		if(prefs == null)
			prefs = activity.getSharedPreferences("remote_appinfo", Context.MODE_PRIVATE);
	}
	
	@Override
    protected void onPreExecute() {
    }

	@Override
	protected Integer doInBackground(final Uri... params) {
		return loadApps(params);
	}
	
	@Override
    protected void onPostExecute(final Integer folderCount) {
        onLoaded(folderCount);
    }
	
	@Override
    protected void onProgressUpdate(final ApkInfo... values) {
    	onItemLoaded(values);
    }

	protected Integer loadApps(final Uri... params) {
		int folderCount = 0;
        if (params != null) {
            final Context context = activity;
            final PackageManager pm = context.getPackageManager();
            
            final List<PackageInfo> packages = pm.getInstalledPackages(0);
            // A pair of a mode flag and package names, loaded once per run and applied to remote
            // items only.
            final Pair<Boolean, ArrayList<String>> filter = AppListHelper.loadFilter(url);
            for (final Uri uri : params) {
                if (uri.getScheme().equals("file")) {
                	//load from local
                	final String filePath = uri.getPath();
                	
                	final Map<String, String> apks = ApkScanner.findApks(new File(filePath));
                	
                	for (final Entry<String, String> apk : apks.entrySet()) {
                		final ApkInfo info = new ApkInfo();
						final String apkfile = apk.getValue();
						final PackageInfo pki = pm.getPackageArchiveInfo(apkfile, PackageManager.GET_ACTIVITIES);
						// Files that the package manager cannot read as archives are skipped and
						// not counted.
						if(pki == null)
							continue;
						ApkInstallActivity.loadApkInfo(activity.getResources(), info, apkfile);
						if (info.getPackageName() == null) {
							// newer systems lack the hidden parser that loadApkInfo calls: the archive's own info
							pki.applicationInfo.sourceDir = pki.applicationInfo.publicSourceDir = apkfile;
							info.setLabel(pm.getApplicationLabel(pki.applicationInfo).toString());
							info.setPackageName(pki.packageName);
							info.setFilePath(apkfile);
							info.setIcon(pm.getApplicationIcon(pki.applicationInfo));
						}
						info.setVersionCode(pki.versionCode);
                		
                		final String pgkName = info.getPackageName();
                		// Scans every installed package for each archive; any match marks the item
                		// installed.
                		for(final PackageInfo pi : packages) {
                			final String pn = pi.packageName;
                			if(pn.equals(pgkName))
                				info.setInstalled(true);    					
                		}
                		publishProgress(info);
                		// Installed items are counted too, although onItemLoaded later leaves them
                		// out of the list.
                		folderCount++;                		
                	}
                	
                } else {
                	//load from remote
                	String applist = prefs.getString("remote_applist", null);
                	// The cached list is reused unless it is absent or the receiver has flagged a
                	// reload. The flag is cleared only after a successful download, so a failed
                	// fetch tries again on the next run and the stored cache stays unchanged.
                	if(applist == null || AppListHelper.getReloadFlag()) {
                		applist = AppListHelper.download(uri.toString());
                		if(applist != null) {
                			final SharedPreferences.Editor prefsWriter = prefs.edit();
                    		prefsWriter.putString("remote_applist", applist);
                    		prefsWriter.commit();
                    		AppListHelper.setReloadFlag(false);
                		}
                	}
                	
                	final List<RemoteApkInfo> infos = AppListHelper.parseAppList(applist, activity.getCategory());
                	if(filter != null) {
                		final boolean green = filter.first;
                		final ArrayList<String> flist = filter.second;
                		final Iterator<RemoteApkInfo> it= infos.iterator();
                		while(it.hasNext()) {
                			final RemoteApkInfo ki = it.next();
                			// When the flag is true, listed packages are removed; when it is
                			// false, only listed packages are kept.
                			if(green) {
                				if(flist.contains(ki.getPackageName())) {
                					it.remove();
                				}                			
                			} else {
                				if(!flist.contains(ki.getPackageName())) {
                					it.remove();
                				}
                			}
                		}
                	}
                		for (final RemoteApkInfo info : infos) {
                			for(final PackageInfo pi : packages) {
                				final String pn = pi.packageName;
                				if(pn.equals(info.getPackageName()))
                					info.setInstalled(true);    					
                			}
                			publishProgress(info);
                			folderCount++;
                		}                 	
            	}
            }
        }
        return folderCount;
	}

	protected void onLoaded(final Integer folderCount) {
		activity.loadProgress.setVisibility(View.INVISIBLE);
		// A count of zero, which includes installed items, is treated as failure. The toast
		// reports no network when none is available and a load error otherwise, and then the
		// activity closes.
		if(folderCount == 0) {
			String error = null;
			if(!AppListHelper.isNetworkAvailable(activity))
				error = activity.getResources().getString(R.string.no_network_connect);
			else
				error = activity.getResources().getString(R.string.apkinstaller_load_error);
			final Toast toast = Toast.makeText(activity, error, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			activity.finish();
		}
	}

	protected void onItemLoaded(final ApkInfo... values) {
		// publishProgress is always called with a single item, so only the first value is read.
		final ApkInfo info = values[0];
		if(info != null && !info.isInstalled()) {
			this.results.add(info);
			((AppListAdapter)activity.getListView().getAdapter()).notifyDataSetChanged();
		}
	}
	
}
