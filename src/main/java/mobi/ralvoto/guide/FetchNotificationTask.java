package mobi.ralvoto.guide;

import android.os.Message;

import java.util.ArrayList;
import java.util.Map;

import mobi.ralvoto.guide.notification.NotificationResult;
import mobi.ralvoto.guide.support.ImageLoader;

class FetchNotificationTask implements Runnable {

  final Guide_Activity activity;

  FetchNotificationTask(Guide_Activity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {

    NotificationResult notifyResults = activity.cacheManager.getNotification();

    if (notifyResults == null) {
      Message message = new Message();
      message.what = 5;
      activity.handler.sendMessage(message);
      return;

    } else if (!activity.cacheManager.isValid(notifyResults)) {
      Message message = new Message();
      message.what = 5;
      activity.handler.sendMessage(message);
      return;
    }
    activity.apkUrl = notifyResults.getApkUrl();
    ArrayList<Map<String, String>> notifyResult = notifyResults.getNotifications();

    if (notifyResult != null && notifyResult.size() >= 1) {
      Map<String, String> notifyItem = notifyResult.get(notifyResult.size() - 1);
      activity.notificationId = notifyItem.get("bID");
      activity.notificationTitle = notifyItem.get("strTitle");
      activity.notificationDescription = notifyItem.get("strDescription");
      activity.iconUrl = notifyItem.get("urlIcon");
      activity.packageName = notifyItem.get("strAppPackName");
      activity.preferences.edit().putInt("last_notification_id_key",
          (Integer.valueOf(activity.notificationId))).commit();

      Message message = new Message();
      message.what = 4;
      activity.handler.sendMessage(message);

      activity.iconBitmap = ImageLoader.getInstance(activity
          .getApplicationContext())
          .loadImageWithOptions(activity.iconUrl, true);

      Message message2 = new Message();
      message2.what = 6;
      activity.handler.sendMessage(message2);
    } else {

      Message message = new Message();
      message.what = 5;
      activity.handler.sendMessage(message);
    }
  }
}
