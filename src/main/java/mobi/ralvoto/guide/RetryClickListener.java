/*
 * Click handler that leaves the guide activity through exitToTarget and ignores the clicked view.
 */
package mobi.ralvoto.guide;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

  final Guide_Activity activity;

  RetryClickListener(Guide_Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
      activity.exitToTarget();
  }
}
