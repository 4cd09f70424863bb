/*
 * Retries the download when the timeout warning dialog is confirmed.
 */
package mobi.ralvoto.wallpaper;

import android.view.View;

class TimeoutRetryListener implements View.OnClickListener {
    final NetworkErrorCallback owner;
    
    TimeoutRetryListener(NetworkErrorCallback owner) {
        this.owner = owner;
    }
    
    public void onClick(View view) {
        // Goes through the owning callback to its previewer, which starts the download again.
        owner.preview.startDownload();
    }
}
