/*
 * Starts a license check through LicenseCheckTask and reports its outcome to the caller's
 * VerifyCallback. applyConfig opens a product link through RatingUtil.
 */
package mobi.ralvoto.wallpaper.remote;

import android.content.Context;

import mobi.ralvoto.dialog.LicenseCheckTask;
import mobi.ralvoto.rating.RatingUtil;
import mobi.ralvoto.verify.strategy.VerifyCallback;

public class DownloadManager {
	private Context context;
	
	private static DownloadManager instance = null;
	
	LicenseCheckTask downloader = null;

	public DownloadManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Created lazily once. Later calls return the first instance and ignore the context they pass.
	 */
	public static DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}
	
	public void startDownload(VerifyCallback listener, String licenseKey) {
		runDownload(listener, licenseKey);
	}
	
	private void runDownload(VerifyCallback listener, String licenseKey) {
		downloader = new LicenseCheckTask(context);
				
		// The app's package name goes to setLicenseKey and the caller's licenseKey goes to
		// setProductId. Each call builds a new task and replaces the previous one.
		downloader.setLicenseKey(context.getPackageName());
		downloader.setProductId(licenseKey);
		downloader.setTimeout(30000);
		downloader.setListener(listener);
		downloader.startCheck();
	}
	
	public static void applyConfig(Context context, String productId) {
		RatingUtil.openUrl(context, productId);
	}
}
