/*
 * Transparent view over the preview that lets one of two static activity callbacks paint an
 * overlay. Painting happens only while the previewer's overlayVisible flag is set.
 */
package mobi.ralvoto.wallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

class PreviewOverlayView extends View {
    final ImagePreviewer preview;
    
    public PreviewOverlayView(ImagePreviewer previewer, Context context) {
        super(context);
        preview = previewer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // The two checks are independent; if both static callbacks are set, both draw in order on
        // the same canvas.
        if (preview.overlayVisible && WallpaperOnlineActivity.callback != null) {
            WallpaperOnlineActivity.callback.drawOverlay(canvas, this);
        }
        if (preview.overlayVisible && OnlineGalleryActivity.callback != null) {
            OnlineGalleryActivity.callback.drawOverlay(canvas, this);
            
        }
    }

}
