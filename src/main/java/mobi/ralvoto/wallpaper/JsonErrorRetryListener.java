/*
 * Retries the download when the JSON-error warning dialog is confirmed.
 */
package mobi.ralvoto.wallpaper;

import android.view.View;

class JsonErrorRetryListener implements View.OnClickListener {
    final NetworkErrorCallback owner;
    
    JsonErrorRetryListener(NetworkErrorCallback owner) {
        this.owner = owner;
    }
    
    public void onClick(View view) {
        // Starts the download again through the owning callback's previewer, the same as the other
        // retry listeners.
        owner.preview.startDownload();
    }
}
