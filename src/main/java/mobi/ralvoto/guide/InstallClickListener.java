/*
 * Handles the install button: it launches the target app if that app is installed, and otherwise
 * opens a store or starts a download. A downloadUrl starting with market, samsungapps or amzn
 * opens that store, and any other non-empty URL goes to the download service. With no URL, the
 * channel ID picks a store link or a direct download for a fixed package. A channel that matches
 * none of the checks does nothing.
 */
package mobi.ralvoto.guide;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import mobi.ralvoto.download.DownloadController;
import mobi.ralvoto.guide.loader.GuideManager;
import mobi.ralvoto.guide.support.GuideFetcher;

class InstallClickListener implements View.OnClickListener {

  final Guide_Activity activity;

  InstallClickListener(Guide_Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {

    // A null intent means no launchable package is installed, so the download branches run.
    Intent intent = GuideManager.getLaunchIntent(activity, activity.packageName);
    if (intent != null) {
      activity.startActivity(intent);
    } else {
      DownloadController dc = new DownloadController(activity);

      if (!TextUtils.isEmpty(activity.downloadUrl)) {
        if (activity.downloadUrl.startsWith("market")
            || activity.downloadUrl.startsWith("samsungapps")
            || activity.downloadUrl.startsWith("amzn")) {
          dc.openMarket(activity.downloadUrl);
        } else {
          GuideManager.getInstance(activity).startDownloadService(activity.downloadUrl, activity.packageName,
              activity.appTitle, activity.mainClassName, null);
        }
      } else {
        // The checks run in order, so a channel containing both google and samsung goes to the
        // google store link.
        String channel = GuideFetcher.getChannelId(activity);

        if (channel.contains("google")) {
          String appMarketUrl = "market://details?id=org.ralvoto.messages7";
          dc.openMarket(appMarketUrl);
        } else if (channel.contains("samsung")) {
          String appMarketUrl = "samsungapps://ProductDetail/org.ralvoto.messages7";
          dc.openMarket(appMarketUrl);
        } else if (channel.contains("amazon")) {
          String appMarketUrl = "amzn://apps/android?p=org.ralvoto.messages7";
          dc.openMarket(appMarketUrl);
        } else if (channel.contains("ralvoto")) {
          GuideManager.getInstance(activity).startDownloadService(
              "http://files.example/apks/messages-latest.apk",
              "org.ralvoto.messages7",
              activity.appTitle,
              activity.mainClassName, null);
        }

      }


    }
  }
}
