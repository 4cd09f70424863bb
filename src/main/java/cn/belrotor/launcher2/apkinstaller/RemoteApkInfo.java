/*
 * Carries one remote list entry: the APK's url and its description, plus a downloading flag and a
 * progress value that download code sets. The package name and label come from ApkInfo and are set
 * by AppListHelper.parseAppList.
 */
package cn.belrotor.launcher2.apkinstaller;

import cn.belrotor.launcher2.service.ApkDownloadTask;

/**
 * An app of the remote list: its APK is at url and has no local file until it is downloaded.
 */
public class RemoteApkInfo extends ApkInfo {
    /**
     * Package-private, so code in this package can attach the running download.
     */
    ApkDownloadTask downloadTask;
    private final String url;
    private final String description;
    private boolean downloading;
    /**
     * Stored as given; this class checks no range.
     */
    private int progress;

    public RemoteApkInfo(String url, String description) {
        this.url = url;
        this.description = description;
    }

    public String getUrl() { return url; }
    public boolean isDownloading() { return downloading; }
    public void setDownloading(boolean downloading) { this.downloading = downloading; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }

    /** The list's text for the app, shown in the place of the local file's version and size. */
    @Override
    public String getRemoteDescription() {
        // A null description is shown as empty text.
        return description != null ? description : "";
    }
}
