/*
 * Receives each ThemeEntry as loadThemes adds it; onFinished follows every onThemeLoaded call.
 */
package cn.belrotor.theme2;

public interface ThemeEntryListener
{
	public void onThemeLoaded(ThemeEntry entry);
	public void onFinished();
}
