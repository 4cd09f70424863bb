/*
 * Scans themes in the background into the manager activity's shared theme list and refreshes the
 * grid on each scan callback and once at the end. doInBackground hands off to loadThemes, and scan
 * progress arrives through onProgress, which becomes publishProgress and then a grid refresh.
 * onPostExecute runs finishLoad on the UI thread, which picks the grid selection under the
 * activity's lock, either from the saved current theme or by resetting an index that is out of
 * range.
 */
package cn.belrotor.theme.manager.ui;

import android.os.AsyncTask;

import cn.belrotor.theme2.ThemeInfo;
import cn.belrotor.theme2.ThemeLoadListener;
import cn.belrotor.theme2.ThemeScanner;

public class LoadThemesTask extends
		AsyncTask<Object, Integer, Integer> implements
		ThemeLoadListener {

	final ThemeManagerActivity activity;

	public LoadThemesTask(final ThemeManagerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		return loadThemes(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		this.finishLoad(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		this.updateProgress(values);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Every path returns 100, including the early exits when the package manager or theme list is
	 * null, so finishLoad's selection step always runs.
	 */
	protected Integer loadThemes(Object... args) {
		if (activity.getPackageManager() == null) {
			return 100;
		}

		if (activity.themes == null) {
			return 100;
		}

		ThemeScanner.scanThemes(activity, activity.themes, true, this);
		return 100;
	}

	protected void updateProgress(Integer... values) {
		activity.refreshGrid();
	}

	protected void finishLoad(Integer result) {
		activity.refreshGrid();
		String currentTheme = activity.prefs.getString(
				"current_theme", null);
		if (100 == result) {

			synchronized (activity.lock) {
				if (activity.selectedIndex < 0) {
					for (int i = 0; i < activity.themes.size(); i++) {
						// currentTheme is null when nothing has been saved yet: nothing is selected.
						if (((ThemeInfo) activity.themes.get(i)).packagePattern.equals(currentTheme)) {
							activity.selectedIndex = i;
							activity.gridAdapter.selectItem(activity.selectedIndex);
						}
					}
				} else {
					// An index past the end is reset to the first theme, so index 5 with 3 themes
					// becomes 0; an empty list leaves the index unchanged.
					if (activity.selectedIndex >= activity.themes.size() && activity.themes.size() > 0) {
						activity.selectedIndex = 0;
						activity.gridAdapter.selectItem(activity.selectedIndex);
					}
				}
			}
		}
	}

	@Override
	public void onResult(Object resolveInfo) {
	}

	@Override
	public void onProgress(int index) {
		publishProgress(0);
	}

}
