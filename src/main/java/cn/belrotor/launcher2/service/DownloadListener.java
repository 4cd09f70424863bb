/*
 * Callbacks of ApkDownloadTask on the main thread: onStart, then onProgress with 0 to 100, then
 * onComplete, or onMessage with "cancelled".
 */
package cn.belrotor.launcher2.service;

/**
 * Progress of an APK download, keyed by its URL. A result of 0 means the file is complete.
 */
public interface DownloadListener {
    public void onStart();
    public void onComplete(String url, int result);
    public void onProgress(String url, int percent);
    public void onMessage(String text);
}
