/*
 * Download listener tied to one RemoteApkInfo. It marks the item as downloading, redraws the row
 * as progress moves, and on success stores the downloaded path and installs the archive.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.belrotor.launcher2.service.ApkDownloadTask;
import cn.belrotor.launcher2.service.DownloadListener;

import mobi.ralvoto.launcher6i.R;

/**
 * download listener that updates the list row and installs the downloaded apk.
 *
 */
class DownloadCallback implements DownloadListener {
	final ApkInstallActivity activity;
	final RemoteApkInfo info;
	
	DownloadCallback(final ApkInstallActivity activity, final RemoteApkInfo info) {
		this.activity = activity;
		this.info = info;
	}
	
	@Override
	public void onStart() {
    	((AppListAdapter)activity.appListView.getAdapter()).notifyDataSetChanged();
    	info.setDownloading(true);
    	info.setProgress(0);
	}
	
	@Override
	public void onComplete(final String url, final int result) {
		// The row is reset before branching, so both success and failure leave the downloading
		// state.
		resetItem();
		// Result 0 counts as success. The downloaded path is looked up from the item's URL, and a
		// null path skips the install.
		if(result == 0) {
			//install download apk
			final String apkPath = ApkDownloadTask.getDownloadedPath(info.getUrl());
			if (apkPath != null) {
				info.setFilePath(apkPath);
				activity.installApk(info);		
			}
		} else 
			Toast.makeText(activity, info.getLabel() + " " + 
							activity.getString(R.string.promot_download_error_msg), Toast.LENGTH_SHORT).show();
		final ApkDownloadTask task = info.downloadTask;
        // Cancels the task if it has not finished by the time this callback runs.
        if ((task != null) && (task.getStatus() != AsyncTask.Status.FINISHED)) {
        	task.cancel(true);
        }
	}
	
	@Override
	public void onProgress(final String url, final int progress) {
        // Redraws only when the tens digit rises: from 23, a progress of 29 is ignored and 31 is
        // stored.
        if ((info.getProgress() / 10) < (progress / 10)) {
        	info.setProgress(progress);
        	((AppListAdapter)activity.appListView.getAdapter()).notifyDataSetChanged();
        }
	}
	
	@Override
	public void onMessage(final String msg) {
		resetItem();
	}
	
	private void resetItem() {
    	info.setDownloading(false);
    	((AppListAdapter)activity.appListView.getAdapter()).notifyDataSetChanged();
	}
	
}
