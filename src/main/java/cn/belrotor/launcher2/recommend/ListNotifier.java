/*
 * Final step of a fetch: notifies ActivityCollector's current listener that the data changed, if a
 * listener is set.
 */
package cn.belrotor.launcher2.recommend;

class ListNotifier implements RecommendCallback {
    final ActivityCollector manager;
    ListNotifier(ActivityCollector parent) {
        manager = parent;
    }
    @Override
    public void onResult(RecommendTask task, RecommendSteps steps) {
        if (ActivityCollector.listener != null)
            ActivityCollector.listener.onDataChanged();
    }
}
