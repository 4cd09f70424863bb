/*
 * Polls the selection activity's preview gallery every 100 ms and asks the preview adapter to load
 * a full preview for the selected item first, then for visible items. It tells the activity when
 * one changed and stops on interrupt or once the gallery or adapter is null.
 */
package cn.belrotor.theme.manager.ui;

import android.widget.Gallery;

class PreviewPollThread extends Thread {
	final ThemeSelectActivity activity;

	public PreviewPollThread(ThemeSelectActivity activity, String name) {
		super(name);
		this.activity = activity;
	}

	public void run() {
		while (!isInterrupted()) {
			Gallery gallery = activity.previewGallery;
			ThemePreviewGalleryAdapter adapter = activity.previewAdapter;
			if (gallery == null || adapter == null) {
				break;
			}

			int first = gallery.getFirstVisiblePosition();
			int last = gallery.getLastVisiblePosition();
			int selected = gallery.getSelectedItemPosition();
			boolean isUpdated = false;
			if (selected >= 0) {
				isUpdated = adapter.loadPreview(selected);
			}
			// The loop stops after the first successful load, so each pass stores at most one new
			// preview.
			for (int index = first; index < last && !isUpdated; index++) {
				isUpdated = adapter.loadPreview(index);
			}

			if (isUpdated) {
				activity.notifyPreviewChanged();
			}

			try {
				sleep(100L);
			} catch (InterruptedException e) {
				// sleep cleared the flag: set it again so the loop ends
				interrupt();
			}
		}
	}
}
