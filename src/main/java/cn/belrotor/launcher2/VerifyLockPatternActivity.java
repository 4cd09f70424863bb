/*
 * Shows a lock pattern pad and moves its header, footer and input state through three stages.
 * onCreate reads optional header and footer text from the starting intent, takes the lock
 * utilities from Launcher.appLock, and gives the pad a PatternListener built on this activity.
 * Helper classes that get this activity (the listener, ClearPatternRunnable,
 * LockoutCountdownTimer) can reach the package-private fields here, such as failedAttempts and
 * returnIntent, and the methods updateStage, handleLockout and postClearPattern.
 */
package cn.belrotor.launcher2;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Window;
import android.widget.TextView;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.launcher2.util.LockPatternUtils;
import cn.belrotor.launcher2.util.LockPatternView;
import cn.belrotor.launcher2.util.PatternDisplayMode;

import mobi.ralvoto.launcher6i.R;

/**
 * Asks for the saved unlock pattern; a correct pattern returns RESULT_OK with the starting intent
 * (which carries "appIntent"). Five counted failures lock the pad until the lockout deadline.
 */
public class VerifyLockPatternActivity extends MultiLanguageBaseActivity {
    LockPatternView patternView;
    TextView headerText;
    TextView footerText;
    LockPatternUtils lockPatternUtils;
    Intent returnIntent;
    int failedAttempts = 0;
    /**
     * Kept as one instance so postClearPattern can remove an earlier posting of this same runnable
     * before posting it again.
     */
    final Runnable clearRunnable = new ClearPatternRunnable(this);

    private CharSequence header;
    private CharSequence footer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.verify_lock_pattern);

        Intent intent = getIntent();
        // The starting intent itself becomes the result intent, so the extras the caller put in it
        // come back as they were.
        returnIntent = intent;
        header = intent.getCharSequenceExtra("com.android.settings.ConfirmLockPattern.header");
        footer = intent.getCharSequenceExtra("com.android.settings.ConfirmLockPattern.footer");
        // Requires Launcher.appLock to be set before this activity is started.
        lockPatternUtils = Launcher.appLock.getLockUtils();

        headerText = (TextView) findViewById(R.id.headerText);
        footerText = (TextView) findViewById(R.id.footerText);
        patternView = (LockPatternView) findViewById(R.id.lockPattern);
        patternView.setTactileFeedbackEnabled(lockPatternUtils.isTactileFeedbackEnabled());
        patternView.setOnPatternListener(new PatternListener(this));
        // Starting in the plain stage means a missing header falls back to
        // lockpattern_need_to_unlock and a missing footer shows as empty text.
        updateStage(UnlockState.NeedToUnlock);
    }

    void updateStage(UnlockState stage) {
        switch (stage) {
            case NeedToUnlock:
                headerText.setText(header != null ? header : getText(R.string.lockpattern_need_to_unlock));
                footerText.setText(footer != null ? footer : "");
                patternView.setDisplayMode(PatternDisplayMode.Correct);
                patternView.setEnabled(true);
                patternView.enableInput();
                break;
            case NeedToUnlockWrong:
                headerText.setText(R.string.lockpattern_need_to_unlock_wrong);
                footerText.setText(R.string.lockpattern_need_to_unlock_wrong_footer);
                patternView.setDisplayMode(PatternDisplayMode.Wrong);
                patternView.setEnabled(true);
                patternView.enableInput();
                break;
            case LockedOut:
                // The locked stage only clears and disables the pad, so the header and footer keep
                // the text the previous stage set.
                patternView.clearPattern();
                patternView.setEnabled(false);
                break;
        }
    }

    void handleLockout(long deadline) {
        updateStage(UnlockState.LockedOut);
        // The countdown runs for the time left until deadline, ticking every 1000 ms, so deadline
        // must be on the elapsedRealtime clock: a deadline of 90000 at a current time of 60000
        // gives 30000 ms.
        new LockoutCountdownTimer(this, deadline - SystemClock.elapsedRealtime(), 1000).start();
    }

    void postClearPattern() {
        // Removing the pending clear first makes each call restart the 2000 ms delay instead of
        // queueing several clears.
        patternView.removeCallbacks(clearRunnable);
        patternView.postDelayed(clearRunnable, 2000);
    }
}
