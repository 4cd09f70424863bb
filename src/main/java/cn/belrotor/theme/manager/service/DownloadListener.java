/*
 * Callback contract for a download: start, progress as a percentage, then either finish with the
 * file path and content length, or failure with a message.
 */
package cn.belrotor.theme.manager.service;

public interface DownloadListener {
	public void onStart();
	public void onFinish(String filePath, int contentLength);
	public void onProgress(String filePath, int percent);
	public void onFailure(String errMsg);
}
