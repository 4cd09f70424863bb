/*
 * Runnable that reads the cached notification on whatever thread runs it and reports back through
 * the activity's handler by message code. A missing, non-displayable or empty result sends code 5.
 * Otherwise the last notification entry fills the activity's app fields and its id is saved in
 * preferences. Code 4 is then sent, the icon is loaded synchronously, and code 6 follows.
 */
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

    NotificationResult notifyResults = activity.notificationCache.getNotification();

    if (notifyResults == null) {
      Message message = new Message();
      message.what = 5;
      activity.handler.sendMessage(message);
      return;

    } else if (!activity.notificationCache.isDisplayable(notifyResults)) {
      Message message = new Message();
      message.what = 5;
      activity.handler.sendMessage(message);
      return;
    }
    activity.downloadUrl = notifyResults.getApkUrl();
    ArrayList<Map<String, String>> notifyResult = notifyResults.getNotifications();

    if (notifyResult != null && notifyResult.size() >= 1) {
      // Only the last entry of the list is used, and earlier ones are ignored.
      Map<String, String> notifyItem = notifyResult.get(notifyResult.size() - 1);
      activity.appId = notifyItem.get("bID");
      activity.appTitle = notifyItem.get("strTitle");
      activity.appDescription = notifyItem.get("strDescription");
      activity.appIconUrl = notifyItem.get("urlIcon");
      activity.packageName = notifyItem.get("strAppPackName");
      // Integer.valueOf throws NumberFormatException when bID is missing or not numeric, which
      // ends the run before codes 4 and 6 are sent.
      activity.versionPrefs.edit().putInt("last_notification_id_key",
          (Integer.valueOf(activity.appId))).commit();

      Message message = new Message();
      message.what = 4;
      activity.handler.sendMessage(message);

      // The icon load blocks this thread, so code 4 goes out first and the texts appear before the
      // icon arrives.
      activity.iconBitmap = ImageLoader.getInstance(activity
          .getApplicationContext())
          .loadImageWithOptions(activity.appIconUrl, true);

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
