/*
 * Shows a password field with OK and Cancel buttons. Each button's listener is given this
 * activity, which is how they reach the field, the lock utilities and the toast kept in its
 * package-level fields.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.belrotor.launcher2.util.LockPatternUtils;

import mobi.ralvoto.launcher6i.R;

/**
 * Asks for the app lock password; VerifyClickListener returns RESULT_OK only for the right one.
 */
public class ApplockVerifyBox extends Activity {
    EditText passwordInput;
    LockPatternUtils lockManager;
    Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.applock_verify_box);

        // The lock utilities come from the launcher's static app lock, so that object must be set
        // up before this screen starts.
        lockManager = Launcher.appLock.getLockUtils();
        // A toast with empty text is kept in a field, ready to be given a message and shown again.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        passwordInput = (EditText) findViewById(R.id.password);
        findViewById(R.id.ok).setOnClickListener(new VerifyClickListener(this));
        findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this));
    }
}
