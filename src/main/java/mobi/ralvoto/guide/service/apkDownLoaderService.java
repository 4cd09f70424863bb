/*
 * For each start intent, either hands a store link to DownloadController.openMarket or downloads
 * an APK into downloadDir while showing a progress notification. Each accepted download is keyed
 * by its URL in static maps that DownloadMessageHandler reads when the controller posts messages
 * to handler. The notification, targetIntent and pendingIntent fields hold only the most recent
 * start. Concurrent downloads therefore share one Notification object and differ only in the tag
 * and id they are posted under. When the message handler finds notificationIds empty, it stops the
 * service, and onDestroy clears that map.
 */
package mobi.ralvoto.guide.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mobi.ralvoto.download.DownloadController;
import mobi.ralvoto.guide.GuideDrawables;
import mobi.ralvoto.guide.GuideIds;
import mobi.ralvoto.guide.GuideLayouts;
import mobi.ralvoto.guide.GuideStrings;
import mobi.ralvoto.guide.Guide_Activity;
import mobi.ralvoto.guide.support.GuideConstants;
import mobi.ralvoto.guide.support.ImageLoader;

/**
 * 下载apk并在Notification中显示进度的服务
 */
public class apkDownLoaderService extends Service {

	/**
	 * Replaced on every start command, so the handler's openMarket calls always go through the
	 * newest instance.
	 */
	DownloadController downloader;//下载远程apk文件的辅助类
    
	/**
	 * Evaluated once when the class loads. Every APK path must resolve inside this directory (see
	 * isInsideDownloadDir).
	 */
	public static final String downloadDir = Environment.getExternalStorageDirectory()
            + "/download/";//下载apk文件的目录
    /**
     * Values are the decimal string of notificationCounter, so readers parse them with
     * Integer.valueOf. A key's presence is the duplicate-download guard.
     */
    static Map notificationIds = new HashMap();//下载URL到通知ID的映射
    static Map titles = new HashMap();//下载URL到应用名字的映射
    private static Map fileNames = new HashMap();//记录下载Apk的文件名
    static Map icons = new HashMap();//下载URL到应用图标的映射
    int progress;//已下载的数据量
    int percent;//下载百分比
    String fileName;//下载apk的文件名
    private String title;//用于显示在notification上，即从Guide页面上传递待下载应用的名字。
    private String iconPath;//用于显示在notification上，即从Guide页面上传递待下载的应用的图标。
    Intent targetIntent;//点击通知时启动的Intent
    private ImageLoader iconCache;
     /**
      * totalSize, progress and percent are single fields that DownloadMessageHandler overwrites
      * for whichever download posted last; they are not kept per URL.
      */
     int totalSize = 0;//文件的总大小
    // 确定是否使用应用图标
    private boolean useAppIcon = false;

    // 递增的Notification ID
    private int notificationCounter = -1;

    // NotificationManager的引用
    NotificationManager notificationManager = null;
    // Notification的引用
    Notification notification = null;

    // 点击通知时触发的PendingIntent
    PendingIntent pendingIntent = null;
    
    //接收下载消息的Handler
    Handler handler = new Handler(new DownloadMessageHandler(this));
     
	
	/**
	 * 准备下载应用
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// hostActivity is static. When it is set, the controller gets that activity as its
		// context; otherwise it gets the service.
		if (hostActivity == null) {
			downloader = new DownloadController(apkDownLoaderService.this);
		}else {
			downloader = new DownloadController(hostActivity);
		}
        iconCache = ImageLoader.getInstance(apkDownLoaderService.this);

        int ret = 0;

        if (intent == null) {
            return 0;
        } else {
            String downloadUrl = intent.getStringExtra(GuideConstants.apkUrlKey);//获取下载链接          
            title = intent.getStringExtra(GuideConstants.apkNameKey);//获取待下载的应用名字
            fileName = intent.getStringExtra(GuideConstants.apkPackageKey);//获取下载apk的名字不包括扩展名
            iconPath = intent.getStringExtra(GuideConstants.iconUrlKey);//获取下载的应用图片
            useAppIcon = intent.getBooleanExtra(GuideConstants.selfUpgradeKey, false);//是否使用本应用的图标

             // 判断应用是否需要跳转Maket下载，如果是的话直接转到maket下载
            if (downloadUrl.startsWith("market")||downloadUrl.startsWith("samsungapps")||downloadUrl.startsWith("amzn")) {
            	downloader.openMarket(downloadUrl);
                // Store links never enter notificationIds, so no notification is posted and
                // nothing is registered for the handler to clean up.
                ret = super.onStartCommand(intent, flags, startId);
            } else {
                // 如果下载列表中已经包含下载URL，则直接返回，避免重复下载。
                if (notificationIds.containsKey(downloadUrl)) {
                    // The same URL stays rejected until the handler or onDestroy removes its key.
                    Toast.makeText(apkDownLoaderService.this, getResources().getString(GuideStrings.alreadyDownloading), Toast.LENGTH_SHORT).show();
                    return 0;
                }

                // Example: fileName "com.example.app" gives downloadDir +
                // "com.example.app-ralvoto.apk". fileName comes from the intent, so the check
                // below refuses any path that resolves outside downloadDir before any map entry is
                // made.
                String apkPath = downloadDir + fileName + "-" + "ralvoto" + "." + "apk";
                if (!isInsideDownloadDir(apkPath)) {
                    return 0;
                }

                // 存储当前下载任务的URL
                notificationCounter++;
                // The counter starts at -1, so the first download gets id "0". Within one service
                // instance the counter only grows, so ids are not reused.
                notificationIds.put(downloadUrl, String.valueOf(notificationCounter));

                titles.put(downloadUrl, title);
                fileNames.put(downloadUrl, fileName);

                // Icon choice, in order: this app's icon when requested, the bundled default when
                // no iconPath was given, otherwise the image returned by ImageLoader. The result
                // is stored under the URL for the handler.
                if (useAppIcon) {//使用本应用的图标
                    ApplicationInfo info = null;
                    PackageManager pm = null;
                    try {
                        pm = getApplicationContext().getPackageManager();// 获得PackageManager对象
                        info = pm.getApplicationInfo(getPackageName(), 0);//获取本应用的ApplicationInfo
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    // 通过PackageManager和ApplicationInfo来获取图标
                    Drawable d = null;
                    if (info != null) {
                        d = pm.getApplicationIcon(info);
                    }
                    Bitmap bitmap = null;
                    // If the package lookup failed, its exception was swallowed and info stayed
                    // null, so the ImageLoader placeholder is used.
                    if (d == null) {
                        bitmap = iconCache.getPlaceholder();
                    } else {
                        bitmap = ((BitmapDrawable) d).getBitmap();
                    }
                    icons.put(downloadUrl, bitmap);
                } else if (iconPath == null) {
                    BitmapDrawable defaultDrawable = (BitmapDrawable)getResources().getDrawable(GuideDrawables.defaultIcon);
                    icons.put(downloadUrl, defaultDrawable.getBitmap());
                } else {
                    Bitmap loadedIcon = iconCache.loadImage(iconPath);
                    icons.put(downloadUrl, loadedIcon);
                }

                // 如果指定了启动类，则点击通知时打开该类
                String mainClassName = intent.getStringExtra(GuideConstants.mainClassKey);
                // The class name is resolved within this app's own package.
                if (mainClassName != null) {
                    this.targetIntent = new Intent();
                    ComponentName cn = new ComponentName(getPackageName(), mainClassName);
                    this.targetIntent.setComponent(cn);
                } else {
                    this.targetIntent = new Intent(this, Guide_Activity.class);
                }

                // 初始化Notification控制器
                this.notificationManager = (NotificationManager) getSystemService("notification");
                // A new Notification replaces the field on every start, so later handler updates
                // for earlier downloads also act on this newest object.
                this.notification = new Notification();
                this.pendingIntent = PendingIntent.getActivity(this, 0, this.targetIntent, 134217728);
                // 设置Notification显示图标
                this.notification.icon = GuideDrawables.notificationIcon;//设置notification的图标
                // 设置Notification优先显示文本
                this.notification.tickerText = this.getResources().getString(GuideStrings.downloadStarted);//提示用户应用已经开始下载
                // The standard content set here is superseded by the custom contentView assigned
                // below, which is what gets displayed.
                this.notification.setLatestEventInfo(this, this.title, "0%", this.pendingIntent);//给notification设置标题和初始进度
                
                // Plain assignment replaces any existing flags rather than adding to them.
                this.notification.flags = Notification.FLAG_ONGOING_EVENT;//用户不能清除该通知
                this.notification.contentIntent = this.pendingIntent;//点击通知时触发pendingIntent

                // 初始化Notification的文本
                RemoteViews views = new RemoteViews(this.getPackageName(), GuideLayouts.notificationLayout);
                views.setTextViewText(GuideIds.titleId, title);//显示当前下载应用的名字
                this.notification.contentView = views;//设置notification上显示的文本，主要是下载百分比和应用名字
                //以下载URL为tag发送通知
                this.notificationManager.notify(downloadUrl, Integer.valueOf((String) notificationIds.get(downloadUrl)).intValue(), this.notification);

                // 开始执行下载任务
                downloader.startDownload(downloadUrl, apkPath, handler);

                // Both the market branch and the download branch return the superclass result.
                ret = super.onStartCommand(intent, flags, startId);
            } 
        }

        return ret;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only used through start intents.
        return null;
    }

    /**
     * Canonical paths collapse ".." segments and symlinks. The trailing separator stops a sibling
     * such as "/download-x/a.apk" from matching the "/download" prefix. An IOException counts as
     * outside.
     */
    private static boolean isInsideDownloadDir(String path) {
        try {
            String base = new File(downloadDir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    // 开启安装应用程序
    public void installApk(String fileName) {
        // The path comes from the handler's MSG_DOWNLOAD_DATA_FILENAME value; if no file exists
        // there, nothing happens.
        File file = new File(fileName);
        if (file.exists()) {
            Intent intent = new Intent("android.intent.action.VIEW");
            // NEW_TASK is needed to start an activity from a Service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Only the duplicate guard is cleared. The titles, icons and fileNames entries remain in
        // their static maps.
        notificationIds.clear();//清空下载任务列表
        super.onDestroy();
    }
    
    /**
     * Read only at the start of onStartCommand to choose the controller's context.
     */
    public static Activity hostActivity;
    /**
	 * 发送清除通知栏广播
	 * @param context
	 */
    public void sendClearNoticeBroadcast(Context context){
		// The action and extras form a fixed contract with a receiver outside this code.
		// INCLUDE_STOPPED_PACKAGES lets the broadcast also reach receivers in apps that have not
		// been launched.
		Intent i = new Intent("com.fm.notice.ReceiverBroadcastTest"); 
		i.putExtra("NoticeTypeFlag", 4);
		i.putExtra("PluginPkgFlag",
				"mobi.ralvoto.launcher.plugin.notifications");
		i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		i.putExtra("NoticeClearPkg", context.getPackageName());
		context.sendBroadcast(i);
	}
}
