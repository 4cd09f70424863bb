/*
 * Receives notice when IconThemeManager makes a theme active or releases one.
 */
package cn.belrotor.theme2;

public interface ThemeListener {
    public void onThemeUnloaded(IconThemeManager manager, String prefix);

    public void onThemeApplied(IconThemeManager manager, String pattern,
            int version);
}
