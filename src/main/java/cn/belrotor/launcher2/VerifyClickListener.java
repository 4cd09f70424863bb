/*
 * Checks the password typed into the app-lock verification box. A match finishes the box with
 * RESULT_OK and its launching intent. A mismatch clears the field and shows the verify_failed
 * message on the box's shared toast.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.view.View;

import mobi.ralvoto.launcher6i.R;

class VerifyClickListener implements View.OnClickListener
{
    final ApplockVerifyBox box;

    VerifyClickListener(ApplockVerifyBox box)
    {
        this.box = box;
    }

    @Override
    public void onClick(View v)
    {
        //Verify password
        if (box.passwordInput != null)
        {
            String password = box.passwordInput.getText().toString();
            if ( password != null && box.lockManager.checkPassword(password) )
            {
                // Returning the launching intent lets the caller read back any extras it sent in.
                box.setResult(Activity.RESULT_OK, box.getIntent());
                box.finish();
            }
            else
            {
                box.passwordInput.setText("");
                String errorTip = box.getResources().getString(R.string.verify_failed);
                box.toast.setText(errorTip);
                box.toast.cancel();
                box.toast.show();
            }
        }
    }
}
