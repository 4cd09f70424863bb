/*
 * Reports load progress and a result whose type is left open as Object.
 */
package cn.belrotor.theme2;

public interface ThemeLoadListener
{
	public void onProgress(int progress);
	public void onResult(Object result);
}
