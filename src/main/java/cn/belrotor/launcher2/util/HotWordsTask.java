/*
 * Runs HotWordsProvider.loadHotWords into a fresh list on a background thread, then on the main
 * thread replaces the provider's shared list contents with it and notifies listeners.
 */
package cn.belrotor.launcher2.util;

import android.os.AsyncTask;

import java.util.ArrayList;

class HotWordsTask extends AsyncTask<String, Void, ArrayList> {
	final HotWordsProvider owner;
	
	HotWordsTask(HotWordsProvider provider) {
		this.owner = provider;
	}
	
	@Override
	protected ArrayList doInBackground(String... url) {
		ArrayList list = new ArrayList();
		owner.loadHotWords(list);
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList list) {
		ArrayList shared = owner.hotWords;
		shared.clear();
		shared.addAll(list);
		owner.onHotWordsLoaded(shared);
	}
}
