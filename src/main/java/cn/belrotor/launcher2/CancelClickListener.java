/*
 * Closes the app-lock verification box with RESULT_CANCELED, so the activity that opened it
 * receives a cancelled result.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.view.View;

class CancelClickListener implements View.OnClickListener
{
    final ApplockVerifyBox box;

    CancelClickListener(ApplockVerifyBox box)
    {
        this.box = box;
    }

    @Override
    public void onClick(View v)
    {
        box.setResult(Activity.RESULT_CANCELED);
        box.finish();
    }
}
