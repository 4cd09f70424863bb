/*
 * Applies the result of a detail-screen load to the activity's views on the handler's thread,
 * choosing by message code. The activity is held weakly, so a pending message never keeps a
 * finished screen alive, and messages that arrive after it is collected are dropped. Code 0 shows
 * the loaded bitmap and hides the container. Code 1 hides the image and shows the container with
 * an error text and error background.
 */
package mobi.ralvoto.guide;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

class DetailHandler extends Handler {

  private final WeakReference activityRef;

  public DetailHandler(Detail_Activity activity) {

    activityRef = new WeakReference(activity);
  }

  protected Detail_Activity getActivity() {

    return activityRef != null ? (Detail_Activity) activityRef.get() : null;
  }

  @Override
  public void handleMessage(final Message msg) {

    Detail_Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    switch (msg.what) {
      case 0:
        activity.imageView
            .setVisibility(View.VISIBLE);
        activity.container
            .setVisibility(View.GONE);
        activity.imageView
            .setBackgroundColor(android.R.color.transparent);
        // Reads activity.bitmap when the message is handled, so the sender must set it before
        // posting code 0.
        activity.imageView
            .setImageBitmap(activity.bitmap);
        break;
      case 1:
        activity.imageView
            .setVisibility(View.GONE);
        activity.container
            .setVisibility(View.VISIBLE);
        activity.imageView
            .setBackgroundColor(android.R.color.transparent);
        activity.titleView
            .setText(activity.getResources().getString(
                GuideStrings.detailErrorMessage));
        activity.animatedView.setBackgroundResource(GuideDrawables.detailErrorBackground);
        break;
    }
  }
}
