/*
 * Pattern view callbacks for the verify activity: starting or clearing a pattern cancels any
 * posted clear and shows the unlock prompt, and a finished pattern either unlocks, starts the
 * lockout, or shows the retry prompt and schedules a clear.
 */
package cn.belrotor.launcher2;

import android.app.Activity;

import java.util.List;

class PatternListener implements cn.belrotor.launcher2.util.PatternListener {

    final VerifyLockPatternActivity activity;

    PatternListener(VerifyLockPatternActivity activity) {
        this.activity = activity;
    }

    public void onPatternChanged(List pattern) {
    }

    public void onPatternStart() {
        activity.patternView.removeCallbacks(activity.clearRunnable);
        activity.updateStage(UnlockState.NeedToUnlock);
    }

    public void onPatternCleared() {
        activity.patternView.removeCallbacks(activity.clearRunnable);
        activity.updateStage(UnlockState.NeedToUnlock);
    }

    public void onPatternDetected(List pattern) {
        if (activity.lockPatternUtils.checkPattern(pattern)) {
            activity.setResult(Activity.RESULT_OK, activity.returnIntent);
            activity.finish();
        } else if (pattern.size() >= 3 && ++activity.failedAttempts >= 5) { // 至少画了3个点错误才计入
            final long deadline = activity.lockPatternUtils.getLockoutDeadline();
            activity.handleLockout(deadline);
        } else {
            activity.updateStage(UnlockState.NeedToUnlockWrong);
            activity.postClearPattern();
        }
    }
}
