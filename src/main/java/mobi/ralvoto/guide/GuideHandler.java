/*
 * Passes background results to the guide activity's views on the handler's thread, keyed by
 * message code. The activity is held weakly, so late messages are dropped once it is gone. Codes 0
 * and 3 carry an AppListResult in obj and refresh progress; code 0 also shows the list and closes
 * the loading dialog, while code 1 shows the percent text instead. Codes 4, 5 and 6 match those
 * sent by FetchNotificationTask: the texts, the fallback content, and the icon or default
 * background.
 */
package mobi.ralvoto.guide;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;

import mobi.ralvoto.guide.apps.AppListResult;

class GuideHandler extends Handler {

  private final WeakReference activityRef;

  public GuideHandler(Guide_Activity activity) {
    activityRef = new WeakReference(activity);
  }

  protected Guide_Activity getActivity() {
    return activityRef != null ? (Guide_Activity) activityRef.get() : null;
  }

  @Override
  public void handleMessage(final Message msg) {

    Guide_Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    switch (msg.what) {
      case 0:
        // obj must be an AppListResult, otherwise the cast throws.
        activity.pageAdapter = (AppListResult) msg.obj;
        activity.refreshProgress();
        // The dialog may be null or already closed, hence the guard before cancel.
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
          activity.loadingDialog.cancel();
        }

        activity.listView.setVisibility(View.VISIBLE);
        activity.percentText.setVisibility(View.GONE);
        break;
      case 1:
        activity.listView.setVisibility(View.GONE);
        activity.percentText.setVisibility(View.VISIBLE);
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
          activity.loadingDialog.cancel();
        }
        break;
      case 3:
        activity.pageAdapter = (AppListResult) msg.obj;
        activity.refreshProgress();
        break;
      case 4:
        if (!TextUtils.isEmpty(activity.appTitle)) {
          activity.setTexts(activity.appTitle,
              activity.appDescription);
        } else {
          activity.setTexts(activity.getResources().getString(
              GuideStrings.errorTitle), activity.getResources().getString(
              GuideStrings.errorMessage));
        }
        break;
      case 5:
        // The fallback points the install button at a fixed package, so InstallClickListener still
        // has a target.
        activity.packageName = "org.ralvoto.messages7";
        activity.setBackgroundBitmap(activity.backgroundBitmap);
        activity.setTexts(activity.getResources().getString(
            GuideStrings.errorTitle), activity.getResources().getString(
            GuideStrings.errorMessage));
        break;
      case 6:
        if (activity.iconBitmap != null) {
          activity.setBackgroundBitmap(activity.iconBitmap);
        } else {
          activity.setBackgroundBitmap(activity.backgroundBitmap);
        }
        break;
    }
  }
}
