/*
 * Callback asking a listener to refresh its hot words.
 */
package cn.belrotor.launcher2;

public interface HotWordsListener {
	public void onRefresh();
}
