/*
 * Runnable wrapper that calls the previewer's applyWallpaper when it runs.
 */
package mobi.ralvoto.wallpaper;

class PreviewRefreshRunnable implements Runnable {
    final ImagePreviewer preview;
    
    PreviewRefreshRunnable (ImagePreviewer previewer) {
        preview = previewer;
    }
    
    @Override
    public void run() {
        preview.applyWallpaper();
    }
}
