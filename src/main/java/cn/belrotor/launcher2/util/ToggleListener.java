/*
 * Callback pair for a level value change and an enabled-flag change.
 */
package cn.belrotor.launcher2.util;

public interface ToggleListener {

    void onLevelChanged(int mode);
    
    void onEnabledChanged(boolean enabled);
    
}
