/*
 * Answers refresh requests by posting a HotWordsRefreshTask to the view, which moves the reload
 * onto the view's UI thread.
 */
package cn.belrotor.launcher2;

class HotWordsRefreshCallback implements HotWordsListener {
	final HotWordsView view;
	
	HotWordsRefreshCallback(HotWordsView view) {
        this.view = view;
    }
	
	public void onRefresh() {
        view.post(new HotWordsRefreshTask(this));
    }
}
