/*
 * Callback given the locked flag carried by each screen-lock broadcast.
 */
package cn.belrotor.launcher2.util;

public interface ScreenLockListener {
    void onScreenLockChanged(boolean locked);
}
