/*
 * Handles password-check messages for a GardenGuardView held by the WeakHandler base. A wrong
 * password clears the entry and shows a toast. A right one calls the view's unlock listener, if
 * one is set.
 */
package cn.belrotor.launcher2.garden;

import android.os.Message;

import cn.belrotor.launcher2.util.WeakHandler;

import mobi.ralvoto.launcher6i.R;

class GardenGuardHandler extends WeakHandler {
    GardenGuardHandler(GardenGuardView view) {
        super(view);
    }

    @Override
    public void handleMessage(Message msg) {
        // A null host falls back to the base class's handling and ends here, so no field of a
        // missing view is touched.
        GardenGuardView host = (GardenGuardView) onFinished();
        if (host == null) {
            super.handleMessage(msg);
            return;
        }

        switch (msg.what) {
            // 校验密码
            case 100:
                String password = (String)msg.obj;
                // The toast is cancelled before its text changes, so repeated wrong entries
                // replace the message instead of queueing more toasts.
                if(!host.lockController.checkPassword(password))
                {
                    host.passwordView.reset();
                    host.toast.cancel();
                    host.toast.setText(R.string.lockpattern_need_to_unlock_wrong_footer);
                    host.toast.show();
                } else if (host.listener != null) {
                    host.listener.onUnlock();
                }
                break;
        }
    }
}
