/*
 * Declares a single-method listener that ListNotifier calls once a hub fetch has run.
 */
package cn.belrotor.launcher2.recommend;

public interface CollectorCallback {
	void onDataChanged();
}
