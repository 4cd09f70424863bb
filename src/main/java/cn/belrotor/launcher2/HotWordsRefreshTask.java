package cn.belrotor.launcher2;

class HotWordsRefreshTask implements Runnable {
	final HotWordsRefreshCallback owner;

    HotWordsRefreshTask(HotWordsRefreshCallback callback) {
        this.owner = callback;
    }

    public void run() {
        // hotWords is reloaded in place under the view's lock; the stale check runs after the lock
        // is released.
        synchronized(owner.view.lock) {
        	owner.view.hotWordsManager.loadHotWords(owner.view.hotWords);
        }
        owner.view.refreshIfStale();
    }
}
