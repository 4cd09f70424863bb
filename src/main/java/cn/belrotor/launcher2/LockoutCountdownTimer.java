/*
 * Countdown for the pattern verify activity's lockout: each tick shows the too-many-attempts
 * header and the remaining whole seconds in the footer, and finishing resets the failure count and
 * returns to the NeedToUnlock stage.
 */
package cn.belrotor.launcher2;

import android.os.CountDownTimer;

import mobi.ralvoto.launcher6i.R;

class LockoutCountdownTimer extends CountDownTimer {

    final VerifyLockPatternActivity activity;

    LockoutCountdownTimer(VerifyLockPatternActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.failedAttempts = 0;
        activity.updateStage(UnlockState.NeedToUnlock);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.headerText
                .setText(R.string.lockpattern_too_many_failed_confirmation_attempts_header);
        // Integer division truncates, so 4,999 ms left shows as 4 seconds.
        final int secondsCountdown = (int) (millisUntilFinished / 1000);
        activity.footerText.setText(activity.getString(
                R.string.lockpattern_too_many_failed_confirmation_attempts_footer,
                secondsCountdown));
    }
}
