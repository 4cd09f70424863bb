/*
 * Reacts to pattern-view callbacks for GardenGuardView. A new or cleared drawing cancels the
 * pending reset, and a finished drawing is checked against the lock, which leads to an unlock, a
 * lockout, or a wrong-pattern display followed by a delayed clear.
 */
package cn.belrotor.launcher2.garden;

import cn.belrotor.launcher2.util.PatternListener;

import java.util.List;

class GardenPatternListener implements PatternListener {
    final GardenGuardView guard;

    GardenPatternListener(GardenGuardView guardView) {
        this.guard = guardView;
    }

    @Override
    public void onPatternStart() {
        // 取消等待中的清除
        guard.patternView.removeCallbacks(guard.resetPatternRunnable);
        guard.toast.cancel();
    }

    @Override
    public void onPatternCleared() {
        // 取消等待中的清除
        guard.patternView.removeCallbacks(guard.resetPatternRunnable);

    }

    @Override
    public void onPatternDetected(List pattern) {
        if (guard.lockController.checkPattern(pattern)) {
            // 解锁成功
            if (guard.listener != null) {
                guard.listener.onUnlock();
                guard.toast.cancel();
            }
        } else if (pattern.size() >= 3 && ++guard.failCount >= 5) {
            long deadline = guard.lockController.getLockoutDeadline();

            guard.lockOut(deadline);
        } else {
            guard.applyState(UnlockState.NeedToUnlockWrong);
            guard.scheduleReset();
        }

    }

    @Override
    public void onPatternChanged(List pattern) {

    }
}
