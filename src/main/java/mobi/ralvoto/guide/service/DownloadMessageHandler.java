/*
 * Turns messages from the download controller into updates of the service's shared notification
 * and its per-URL maps. Each message carries the download URL in its data bundle. That URL is the
 * key into the service's static notificationIds, titles and icons maps, and also the tag for
 * NotificationManager calls. A type 2 message has to arrive before type 1 messages, because type 1
 * computes percent from the stored totalSize. When a finishing message removes the last URL from
 * notificationIds, the service stops itself.
 */
package mobi.ralvoto.guide.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import mobi.ralvoto.guide.GuideIds;
import mobi.ralvoto.guide.GuideStrings;

class DownloadMessageHandler implements Handler.Callback{
	
	final apkDownLoaderService service;

	DownloadMessageHandler(apkDownLoaderService service) {
		this.service = service;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		String downloadUrlKey;
		switch(msg.what){
			case 1://更新下载进度
				service.progress = msg.getData().getInt("MSG_DOWNLOAD_DATA_KEY_PROCESS");
				// Float division, then truncation toward zero. Example: progress 2,500 of
				// totalSize 10,000 gives 0.25 × 100 = 25.
				service.percent = (int)(((float)service.progress / (float)service.totalSize) * 100);
				// contentView is the RemoteViews built in onStartCommand. Edits to it reach the
				// status bar only when notify is called below.
				RemoteViews views = service.notification.contentView;
				views.setTextViewText(GuideIds.percentTextId, service.percent + "%");
				views.setProgressBar(GuideIds.progressBarId, 100, service.percent, false);
				downloadUrlKey = msg.getData().getString("MSG_DOWNLOAD_DATA_URL");
				// Only a non-null bitmap is applied, so a missing icon leaves the view's previous
				// image in place.
				Bitmap bitmap = (Bitmap) apkDownLoaderService.icons.get(downloadUrlKey);
		        if (bitmap != null) {
		            views.setImageViewBitmap(GuideIds.iconId, bitmap);
		        }
		        views.setTextViewText(GuideIds.titleId, (CharSequence) apkDownLoaderService.titles.get(downloadUrlKey));
				// Tag is the URL and id is the counter string parsed back to int. The pair picks
				// out this download's notification, so other downloads' entries are untouched.
				service.notificationManager.notify(msg.getData().getString("MSG_DOWNLOAD_DATA_URL"), 
						Integer.valueOf((String) apkDownLoaderService.notificationIds.get(msg.getData().getString("MSG_DOWNLOAD_DATA_URL"))), service.notification);
				break;
			case 2://记录文件总大小
				service.totalSize = msg.getData().getInt("MSG_DOWNLOAD_DATA_KEY_DATA");
				break;
			case 3://下载结束，移除进度通知并安装apk
				// Mutates the single shared notification: auto-cancel replaces all flags, the
				// custom layout is dropped, and the standard content points at targetIntent. Later
				// notify calls reuse this object.
				service.notification.flags = Notification.FLAG_AUTO_CANCEL;
	    		service.notification.contentView = null;
	    		PendingIntent failIntent = PendingIntent.getActivity(service, 0, service.targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    		service.notification.setLatestEventInfo(service, service.getResources().getString(GuideStrings.downloadFailed), service.getResources().getString(GuideStrings.downloadFailed) + "...", failIntent);
	            
	    		service.notificationManager.cancel(msg.getData().getString("MSG_DOWNLOAD_DATA_URL"), 
						Integer.valueOf((String) apkDownLoaderService.notificationIds.get(msg.getData().getString("MSG_DOWNLOAD_DATA_URL"))));
	    		// Removing the key lets onStartCommand accept this URL again. It also feeds the
	    		// emptiness check below.
	    		apkDownLoaderService.notificationIds.remove(msg.getData().getString("MSG_DOWNLOAD_DATA_URL"));
				service.sendClearNoticeBroadcast(service);
				service.installApk(msg.getData().getString("MSG_DOWNLOAD_DATA_FILENAME"));
				// The service stops and all of its notifications are cleared only when no download
				// remains registered.
				if (apkDownLoaderService.notificationIds.isEmpty()) {
					service.stopSelf();
					service.notificationManager.cancelAll();
				}
				break;
			case 5://更新文件总大小和下载进度
				// Updates the totals and the layout like case 1 but never calls notify, so the
				// status bar shows these values only when a later message posts the notification.
				service.totalSize = msg.getData().getInt("MSG_DOWNLOAD_DATA_KEY_DATA");
				service.progress = msg.getData().getInt("MSG_DOWNLOAD_DATA_KEY_PROCESS");
				service.percent = (int)(((float)service.progress / (float)service.totalSize) * 100);
				RemoteViews views1 = service.notification.contentView;
				views1.setTextViewText(GuideIds.percentTextId, service.percent + "%");
				views1.setProgressBar(GuideIds.progressBarId, 100, service.percent, false);
				downloadUrlKey = msg.getData().getString("MSG_DOWNLOAD_DATA_URL");
		        views1.setTextViewText(GuideIds.titleId, (CharSequence) apkDownLoaderService.titles.get(downloadUrlKey));
		        break;
			case 8://跳转到应用市场并取消通知
				String appStoreURL = msg.getData().getString("MSG_DOWNLOAD_DATA_URL");
				service.downloader.openMarket(appStoreURL);
				service.notificationManager.cancel(msg.getData().getString("MSG_DOWNLOAD_DATA_URL"), 
						Integer.valueOf((String) apkDownLoaderService.notificationIds.get(msg.getData().getString("MSG_DOWNLOAD_DATA_URL"))));
				apkDownLoaderService.notificationIds.remove(msg.getData().getString("MSG_DOWNLOAD_DATA_URL"));
				if (apkDownLoaderService.notificationIds.isEmpty()) {
					service.stopSelf();
					service.notificationManager.cancelAll();
				}
				break;
			case 7://更新通知文本
				// Reposts under the same tag and id, so the completion text replaces the progress
				// entry. Unlike cases 3 and 8, it stays visible even after the last key is
				// removed.
				service.notification.setLatestEventInfo(service, service.fileName,
		                service.getResources().getString(GuideStrings.downloadComplete), service.pendingIntent);
		        service.notificationManager.notify(msg.getData().getString("MSG_DOWNLOAD_DATA_URL"), 
						Integer.valueOf((String) apkDownLoaderService.notificationIds.get(msg.getData().getString("MSG_DOWNLOAD_DATA_URL"))), service.notification);
				apkDownLoaderService.notificationIds.remove(msg.getData().getString("MSG_DOWNLOAD_DATA_URL"));
				if (apkDownLoaderService.notificationIds.isEmpty()) {
					service.stopSelf();
				}
		        break;
			case 9://跳转到应用市场并停止服务
				String appStoreURL1 = msg.getData().getString("MSG_DOWNLOAD_DATA_URL");
				// Leaves notificationIds and existing notifications as they are and stops the
				// service directly.
				service.downloader.openMarket(appStoreURL1);
		        service.stopSelf();
		        break;
		}
		// Returning false makes the Handler also run its own handleMessage, which the plain
		// Handler created in the service leaves empty.
		return false;
	}
}
