/*
 * Callback that draws an overlay onto a view's canvas; PreviewOverlayView calls it while drawing.
 */
package mobi.ralvoto.wallpaper;

import android.graphics.Canvas;
import android.view.View;

public interface OverlayDrawer {
	void drawOverlay(Canvas canvas, View view);
}
