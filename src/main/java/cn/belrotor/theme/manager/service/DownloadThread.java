/*
 * Runs a given HttpDownloader's startDownload on its own thread, so the download does not block
 * the thread that calls start().
 */
package cn.belrotor.theme.manager.service;

class DownloadThread extends Thread{
	final HttpDownloader downloader;
	DownloadThread(HttpDownloader down){
		downloader = down;
	}
	
	@Override
	public void run() {
		downloader.startDownload();
	}
}
