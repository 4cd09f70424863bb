/*
 * Counts down a lockout on the guard view, showing a toast with the remaining seconds each tick,
 * then returns the view to the normal unlock state.
 */
package cn.belrotor.launcher2.garden;

import android.os.CountDownTimer;
import android.widget.Toast;

import mobi.ralvoto.launcher6i.R;

class LockoutTimer extends CountDownTimer {
    final GardenGuardView guardView;

    LockoutTimer(GardenGuardView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        guardView = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates: 29500 ms shows as 29 seconds, and the last tick can show 0.
        final int secondsRemaining = (int) (millisUntilFinished / 1000);
        Toast.makeText(guardView.context, guardView.context.getString(R.string.lockpattern_too_many_failed_confirmation_attempts_footer, Integer.valueOf(secondsRemaining)), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        // The fail count is cleared before the state is applied, so the NeedToUnlock state starts
        // with no failures counted.
        guardView.failCount = 0;
        guardView.applyState(UnlockState.NeedToUnlock);
    }
}
