/*
 * Callback with one no-argument, no-result method, called when an action happens.
 */
package cn.belrotor.theme.manager.online;

public interface ActionCallback {
    void onAction();

}
