/*
 * Starts a download for the previewer's tag, then holds downloads disabled for ten seconds before
 * enabling them again.
 */
package mobi.ralvoto.wallpaper;

import mobi.ralvoto.wallpaper.remote.DownloadManager;

class PreviewDelayRunnable implements Runnable {
    final ImagePreviewer preview;
    
    PreviewDelayRunnable (ImagePreviewer previewer) {
        preview = previewer;
    }
    
    @Override
    public void run() {
        // A new NetworkErrorCallback is made for each run, so each result reaches the previewer
        // through its own callback.
        DownloadManager.getInstance(preview.context).startDownload(
                new NetworkErrorCallback(preview)
              , preview.tagName);
        
        try {
            // Blocks whichever thread runs this for 10000 ms; the download's callbacks may already
            // have set downloadEnabled true during this time.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Runs even when the sleep is interrupted, since the exception is only printed.
        preview.downloadEnabled = true;
    }
}
