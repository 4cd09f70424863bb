/*
 * Keeps a reference to the verify activity and, when run, resets that activity's patternView,
 * which must be non-null by then.
 */
package cn.belrotor.launcher2;

/**
 * Clears the drawn pattern when posted.
 */
class ClearPatternRunnable implements Runnable {

    final VerifyLockPatternActivity activity;

    ClearPatternRunnable(VerifyLockPatternActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.patternView.clearPattern();
    }
}
