/*
 * A thread whose only work is calling its owner HttpDownloader's startDownload off the service's
 * intent thread.
 */
package cn.belrotor.launcher2.service;

class DownloadThread extends Thread {
	
	final HttpDownloader owner;
	
	DownloadThread(HttpDownloader owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.startDownload();
	}

}
