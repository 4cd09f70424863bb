/*
 * Handler tied to the password verify activity that checks passwords sent as message 100: a null
 * or wrong one resets the input view and shows a failure toast, and a correct one finishes the
 * activity with RESULT_OK and its own intent. When onFinished() yields no activity, the message is
 * dropped.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.os.Message;

import cn.belrotor.launcher2.util.WeakHandler;

import mobi.ralvoto.launcher6i.R;

class PasswordVerifyHandler extends WeakHandler<VerifyIPhoneLockPasswordActivity> {

    public PasswordVerifyHandler(VerifyIPhoneLockPasswordActivity target) {
        super(target);
    }

    @Override
    public void handleMessage(Message msg) {
        VerifyIPhoneLockPasswordActivity activity = onFinished();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 100:
                // msg.obj must be a String or null, otherwise this cast throws ClassCastException.
                String password = (String) msg.obj;
                if (password == null || !activity.settings.checkPassword(password)) {
                    activity.lockPasswordView.reset();
                    activity.toast.setText(R.string.verify_failed);
                    activity.toast.cancel();
                    activity.toast.show();
                } else {
                    activity.setResult(Activity.RESULT_OK, activity.getIntent());
                    activity.finish();
                }
                break;
        }
    }
}
