package cn.belrotor.launcher2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IPhoneLockPasswordView;
import cn.belrotor.ioslikeui.PasswordListener;
import cn.belrotor.launcher2.util.LockPatternUtils;

import mobi.ralvoto.launcher6i.R;

/**
 * Asks for the lock password on the iPhone-like pad (the settings lock's verify box);
 * PasswordVerifyHandler returns RESULT_OK with the starting intent only for the right one.
 */
public class VerifyIPhoneLockPasswordActivity extends Activity implements PasswordListener {
    LockPatternUtils settings;
    IPhoneLockPasswordView lockPasswordView;
    Toast toast;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.garden_lock_password);

        settings = Launcher.lockController.getLockUtils();
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        handler = new PasswordVerifyHandler(this);
        lockPasswordView = (IPhoneLockPasswordView) findViewById(R.id.lockPassword);
        lockPasswordView.setOnPasswordLister(this);
    }

    @Override
    public void onPasswordEntered(String password) {
        handler.obtainMessage(100, password).sendToTarget();
    }
}
