/*
 * A delayed action tied to one pattern-setting activity, which steps it back one stage when run.
 */
package cn.belrotor.launcher2;

/**
 * Posted 2000 ms after a too-short or wrong pattern; goes back to the stage before the error.
 */
class HideErrorRunnable implements Runnable {
    final SetLockPatternActivity activity;

    HideErrorRunnable(SetLockPatternActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.backToPreviousStage();
    }
}
