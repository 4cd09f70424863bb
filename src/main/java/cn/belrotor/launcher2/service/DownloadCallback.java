/*
 * Callback contract for reporting download text messages, per-URI percent progress, completion and
 * per-URI error codes.
 */
package cn.belrotor.launcher2.service;

public interface DownloadCallback {
	public void onMessage(String text);
	public void onProgress(String uriString, int percents);
	public void onFinished();
	public void onError(String uriString, int errorCode);
}
