/*
 * Callback that collectIcons fires after each theme's entries are added.
 */
package cn.belrotor.theme2;

public interface LoadListener {
    public void onLoaded();
}
