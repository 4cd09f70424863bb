/*
 * Retries the download when the invalid-network warning dialog is confirmed.
 */
package mobi.ralvoto.wallpaper;

import android.view.View;

class InvalidNetworkRetryListener implements View.OnClickListener {
    final NetworkErrorCallback owner;
    
    InvalidNetworkRetryListener(NetworkErrorCallback owner) {
        this.owner = owner;
    }
    
    public void onClick(View view) {
        // Goes back through the owning callback to its previewer, which starts a fresh download
        // attempt.
        owner.preview.startDownload();
    }
}
