/*
 * Handles each start command as one APK download. It reads the url and name extras and builds a
 * path in the download folder on external storage, refusing names that resolve outside that
 * folder. It then registers a notifier task and hands the work to DownloadStarter on a new thread.
 * Package-visible fields are shared with DownloadHandler, DownloadStarter and ProgressTask, and
 * results come back through handler, which updates the notification and stops the service.
 * onDestroy cancels the periodic task and timer and removes the notifier entry.
 */
package cn.belrotor.theme.manager.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import cn.belrotor.theme.manager.ManagerDrawables;

public class DownloadService extends Service {
	private Notification notification;

	/**
	 * Created while the service is constructed on the main thread, so messages sent from worker
	 * and timer threads are handled there.
	 */
	Handler handler = new DownloadHandler(this);

	int notificationId;

	DownloadNotifier notifier;

	File downloadFile;

	TimerTask progressTask;
	Timer progressTimer;

	private String storageDir = null;
	private String apkPath = null;

	String url = null;
	private String fileName = null;

	private Resources resources;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		notifier = new DownloadNotifier(this);
		progressTimer = new Timer();
	}

	@Override
	public void onDestroy() {
		if (progressTask != null) {
			progressTask.cancel();
		}
		// The timer is cancelled after its task, so no further progress runs after destruction.
		progressTimer.cancel();
		notifier.removeTask(notificationId);
		notifier = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			url = intent.getExtras().getString("url");
			fileName = intent.getExtras().getString("name");
			if (fileName == null) {
				fileName = "Unkonw";
			}
		} else {
			Log.e("DownloadService", "put URL error, stop download service");
			stopSelf();
			url = null;
			fileName = null;
		}

		if (url != null) {
			resources = getResources();
			if (prepareStorageDir()) {
				// For example, storageDir "/mnt/sdcard/download" and name "theme" give
				// "/mnt/sdcard/download/theme.apk".
				apkPath = storageDir + "/" + fileName + ".apk";
				// A name containing "../" can resolve outside the folder; such a path is rejected
				// and no download starts.
				if (!isInsideStorageDir(new File(apkPath))) {
					Log.e("DownloadService", "invalid file name " + fileName);
					apkPath = null;
				}
			} else
				apkPath = null;

			if (apkPath != null) {
				downloadFile = new File(apkPath);
				notification = new Notification();
				notificationId = notifier.addTask(
						ManagerDrawables.iconPlaceholder, fileName, null,
						Uri.fromFile(downloadFile));
				// This must precede the thread start, because progress updates dereference the
				// notifier's Notification.
				notifier.setNotification(notificationId, notification);
				new Thread(new DownloadStarter(this)).start();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private boolean isInsideStorageDir(File file) {
		try {
			String base = new File(storageDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			// Appending the separator keeps a sibling such as ".../download2/x" from passing a
			// plain prefix test.
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			Log.e("DownloadService", "resolve path failed: " + e.toString());
			return false;
		}
	}

	/**
	 * Returns true only when external media is mounted. A false result from mkdirs is only logged;
	 * only a SecurityException makes this return false.
	 */
	private boolean prepareStorageDir() {
		boolean ready = false;
		String mediaState = Environment.getExternalStorageState();
		if (mediaState != null
				&& mediaState.equals(Environment.MEDIA_MOUNTED)) {
			File directory = Environment.getExternalStorageDirectory();
			if (directory != null)
				storageDir = directory.toString() + "/download";
			else
				storageDir = "/sdcard/download";

			File dir = new File(storageDir);
			if (!dir.exists()) {
				boolean res = false;
				try {
					res = dir.mkdirs();
					if (res == false) {
						Log.e("DownloadService", "create folder " + storageDir
								+ " failed");
					}
				} catch (SecurityException e) {
					Log.e("DownloadService", "create folder " + storageDir
							+ " failed: " + e.toString());
					return ready;
				}
			}

			ready = true;
		}
		return ready;
	}
}
