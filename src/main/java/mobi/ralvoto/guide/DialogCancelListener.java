/*
 * Click handler that closes the activity's loading dialog and then leaves through exitToTarget.
 */
package mobi.ralvoto.guide;

import android.view.View;

class DialogCancelListener implements View.OnClickListener {

  final Guide_Activity activity;

  DialogCancelListener(Guide_Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {

    activity.loadingDialog.cancel();
    activity.exitToTarget();
  }
}
