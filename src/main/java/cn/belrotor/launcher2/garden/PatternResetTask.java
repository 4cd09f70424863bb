/*
 * A Runnable posted by scheduleReset that clears the guard's drawn pattern once its delay ends.
 */
package cn.belrotor.launcher2.garden;

class PatternResetTask implements Runnable {
    final GardenGuardView guard;

    PatternResetTask(GardenGuardView guardView) {
        this.guard = guardView;
    }

    @Override
    public void run() {
        guard.patternView.clearPattern();
    }
}
