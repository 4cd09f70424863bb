package cn.belrotor.launcher2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.belrotor.launcher2.util.LockPatternUtils;

import mobi.ralvoto.launcher6i.R;

/**
 * Sets the app lock password: it is typed twice, must match and be at least 4 characters. Saving
 * also switches the lock mode to password.
 */
public class SetLockPasswordActivity extends Activity implements View.OnClickListener {
    private EditText passwordInput;
    private EditText confirmInput;
    private LockPatternUtils lockUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_lock_password);

        lockUtils = Launcher.appLock.getLockUtils();
        passwordInput = (EditText) findViewById(R.id.password);
        confirmInput = (EditText) findViewById(R.id.password_confirm);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String password = passwordInput.getText().toString();
        if (password.length() < 4) {
            Toast.makeText(this, R.string.lockpassword_too_short, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(confirmInput.getText().toString())) {
            confirmInput.setText("");
            Toast.makeText(this, R.string.lockpassword_confirm_mismatch, Toast.LENGTH_SHORT).show();
        } else {
            setResult(lockUtils.savePassword(password) ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }
}
