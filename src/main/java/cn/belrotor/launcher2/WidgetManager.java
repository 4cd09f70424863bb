/*
 * Single shared helper for editing a placed widget. It keeps a snapshot bitmap of the widget view,
 * the delete-icon and drag-handle bitmaps, the paints that draw them, a set of state flag bits and
 * the current drag offset. initPaints and prepareBitmaps must run before the draw methods, and
 * recycleBitmaps and releasePaints free that state. hitTestHandle picks a resize handle and stores
 * the edge position that drawDragFeedback later uses as the base of the moved edge. Static helpers
 * compute cell spans, run exit and fade-in animations and test positions against sentinel values.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.BitmapLoader;
import cn.belrotor.launcher2.util.LauncherUtils;

import mobi.ralvoto.launcher6i.R;

public class WidgetManager {

    /**
     * Built lazily from the application context; later calls ignore their context argument.
     */
    private static WidgetManager instance = null;

    private final String TAG = "WidgetManager";
    /**
     * With repeat -1 this pattern plays once: wait 20 ms, then vibrate 50 ms.
     */
    private final long[] vibratePattern = {
            20, 50
    };
    /**
     * Screens wider than this, other than pads, get the delete icon scaled by screenWidth /
     * referenceWidth.
     */
    private final int referenceWidth = 800;
    /**
     * Smallest extent in pixels the dragged outline keeps along the dragged axis.
     */
    private final int minDragSize = 100;
    private final int strokeAlpha = 190;
    private final int fillAlpha = 76;
    private final int strokeColor = 0x1D71FF;
    private final int fillColor = 0x6EA4FF;
    private final int strokeWidth = 4;
    private boolean touchEnabled = false;
    final private Context context;
    private Bitmap viewBitmap;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint highlightPaint;
    private Paint bitmapPaint;
    private Bitmap deleteIconBitmap;
    private Bitmap dragHandleBitmap;
    /**
     * Edge coordinate stored by hitTestHandle; drawDragFeedback adds ofs to it to place the moved
     * edge.
     */
    private float dragOffset;
    /**
     * Bit set read by the is* queries: 1 isResizable, 2 isOverlapping, 4 isDetachable, 8 isLocked,
     * 0x10 isAnimating, 0x20 isHidden.
     */
    private int flags;
    /**
     * Scratch rectangle overwritten on every drawDragFeedback call; being static, it is shared by
     * all callers and holds meaningful values only within one call.
     */
    private static RectF tempRect = new RectF();

    /**
     * Only the first call's context is used; every later call returns the same instance.
     */
    public static WidgetManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new WidgetManager(context.getApplicationContext());
        return instance;
    }

    private WidgetManager(Context context) {
        this.context = context;
    }

    public void initPaints() {
        bitmapPaint = new Paint();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // fillPaint has no color, only alpha 100, and drawWidgetBitmap draws the snapshot with it,
        // so the snapshot appears partly transparent.
        fillPaint.setAlpha(100);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        // setAlpha must follow setColor, because setColor replaces the alpha; strokeColor has no
        // alpha byte, so without this step the stroke would be fully transparent.
        strokePaint.setAlpha(strokeAlpha);
        strokePaint.setStrokeWidth(strokeWidth);
        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(fillColor);
        highlightPaint.setAlpha(fillAlpha);
    }

    /**
     * Frees the bitmaps first, then drops the paints; initPaints must run again before
     * drawDragFeedback or drawWidgetOverlay, whose drawRect calls need non-null paints.
     */
    public void releasePaints() {
        recycleBitmaps();
        fillPaint = null;
        strokePaint = null;
        highlightPaint = null;
        bitmapPaint = null;
    }

    /**
     * Each bitmap is recycled and its field nulled, so the draw methods' null checks then skip
     * drawing instead of touching a recycled bitmap.
     */
    public void recycleBitmaps() {
        if (viewBitmap != null) {
            viewBitmap.recycle();
            viewBitmap = null;
        }
        if (deleteIconBitmap != null) {
            deleteIconBitmap.recycle();
            deleteIconBitmap = null;
        }
        if (dragHandleBitmap != null) {
            dragHandleBitmap.recycle();
            dragHandleBitmap = null;
        }
    }

    /**
     * Loads the icons and captures a snapshot of view; width and height are used only when the
     * drawing-cache capture returns null, as the size of a fallback bitmap the view draws itself
     * into.
     */
    public void prepareBitmaps(View view, int width, int height, int spanX, int spanY) {
        // A span area above 4 gets the large delete icon, e.g. 3x2 = 6; 2x2 = 4 or smaller gets
        // the small one.
        if (spanX * spanY > 4) {
            deleteIconBitmap = BitmapLoader.decodeResource(context.getResources(),
                    R.drawable.icon_reddelet_large);
        } else {
            deleteIconBitmap = BitmapLoader.decodeResource(context.getResources(),
                    R.drawable.icon_reddelet_small);
        }
        dragHandleBitmap = BitmapLoader.decodeResource(context.getResources(),
                R.drawable.widget_btn_drag);

        // 这里需要对比例大的机型的对图标进行缩放处理
        if (DeviceMetrics.screenWidth > referenceWidth && !LauncherConfig.isPad) {
            // e.g. a 1080-pixel-wide screen gives 1080 / 800 = 1.35; only the delete icon is
            // scaled, not the drag handle.
            float scale = ((float) DeviceMetrics.screenWidth) / referenceWidth;
            deleteIconBitmap = LauncherUtils.scaleAndRecycle(deleteIconBitmap, scale);
        }
        // On OutOfMemoryError viewBitmap always ends up null, so the draw methods skip drawing
        // while the icon bitmaps stay loaded.
        try {
            viewBitmap = createViewBitmap(view);
            if (viewBitmap == null) {
                viewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(viewBitmap);
                view.draw(canvas);
            }
        } catch (OutOfMemoryError e) {
            if (viewBitmap != null) {
                viewBitmap.recycle();
                viewBitmap = null;
            }
        }
    }

    /**
     * x,y is the snapshot's top-left corner; the translation is undone so the canvas is left as it
     * was.
     */
    public void drawWidgetBitmap(Canvas canvas, int x, int y) {
        canvas.translate(x, y);
        if (viewBitmap != null) {
            canvas.drawBitmap(viewBitmap, 0, 0, fillPaint);
        }
        canvas.translate(-x, -y);
    }

    /**
     * handle: 1 top, 2 bottom, 3 left, 4 right; otherwise all handles allowed by mode
     * (bit 1 left/right, bit 2 top/bottom) are drawn.
     */
    public void drawDragFeedback(Canvas canvas, int x, int y, int mode, int handle, float ofs) {
        RectF r = tempRect;
        if (viewBitmap == null || deleteIconBitmap == null) {
            return;
        }
        int width = viewBitmap.getWidth();
        int height = viewBitmap.getHeight();
        // The outline is inset 2 px: with stroke width 4 it covers pixels 0–4 from the snapshot's
        // edge, and the tint drawn next starts at 4, so the two meet without overlapping.
        r.set(x + 2, y + 2, x + width - 2, y + height - 2);
        canvas.drawBitmap(viewBitmap, x, y, null);
        canvas.drawRect(x + 4, y + 4, x + width - 4, y + height - 4, highlightPaint);
        int dragHWidth = dragHandleBitmap.getWidth();
        int dragHHeight = dragHandleBitmap.getHeight();
        switch (handle) {
            case 1:
                // The moved edge is dragOffset plus ofs, clamped so the outline keeps at least
                // minDragSize; e.g. bottom 500 and a new top of 450 leave 50 < 100, so top becomes
                // 400.
                float newTop = dragOffset + ofs;
                r.top = ((r.bottom - newTop) < minDragSize) ? r.bottom - minDragSize : newTop;
                canvas.drawRect(r, strokePaint);
                // The handle is centred on the moved edge vertically and on the snapshot's middle
                // horizontally.
                canvas.drawBitmap(dragHandleBitmap, x + (width - dragHWidth) / 2, r.top
                        - dragHHeight / 2, null);
                break;
            // The same clamp holds for every edge: the moved edge never comes within minDragSize
            // of the opposite one.
            case 2:
                float newBottom = dragOffset + ofs;
                r.bottom = ((newBottom - r.top) < minDragSize) ? r.top + minDragSize : newBottom;
                canvas.drawRect(r, strokePaint);
                canvas.drawBitmap(dragHandleBitmap, x + (width - dragHWidth) / 2, r.bottom
                        - dragHHeight / 2, null);
                break;
            case 3:
                float newLeft = dragOffset + ofs;
                r.left = ((r.right - newLeft) < minDragSize) ? r.right - minDragSize
                        : newLeft;
                canvas.drawRect(r, strokePaint);
                canvas.drawBitmap(dragHandleBitmap, r.left - dragHWidth / 2, y
                        + (height - dragHHeight) / 2, null);
                break;
            case 4:
                float newRight = dragOffset + ofs;
                r.right = ((newRight - r.left) < minDragSize) ? r.left + minDragSize
                        : newRight;
                canvas.drawRect(r, strokePaint);
                canvas.drawBitmap(dragHandleBitmap, r.right - dragHWidth / 2, y
                        + (height - dragHHeight) / 2, null);
                break;
            default:
                canvas.drawRect(r, strokePaint);

                // These handles sit on the snapshot's own edges (x, x + width, y, y + height), not
                // on the inset outline.
                if ((mode & 1) > 0) {
                    canvas.drawBitmap(dragHandleBitmap, x - dragHWidth / 2, y
                            + (height - dragHHeight) / 2, null);
                    canvas.drawBitmap(dragHandleBitmap, x + width - dragHWidth / 2, y
                            + (height - dragHHeight) / 2, null);

                }
                if ((mode & 2) > 0) {
                    canvas.drawBitmap(dragHandleBitmap, x + (width - dragHWidth) / 2, y
                            - dragHHeight / 2, null);
                    canvas.drawBitmap(dragHandleBitmap, x + (width - dragHWidth) / 2, y
                            + height - dragHHeight / 2, null);
                }
                break;
        }
        // Drawn last, so the delete icon covers the outline and handles at the top-left corner,
        // matching the box hitsDeleteIcon tests when given the same left and top.
        canvas.drawBitmap(deleteIconBitmap, x, y, bitmapPaint);
    }

    /**
     * Draws the same snapshot, outline, tint and delete icon as drawDragFeedback, but without
     * handles; the translation is undone on both exit paths.
     */
    public void drawWidgetOverlay(Canvas canvas, int x, int y) {
        canvas.translate(x, y);
        if (viewBitmap == null || deleteIconBitmap == null) {
            canvas.translate(-x, -y);
            return;
        }
        int width = viewBitmap.getWidth();
        int height = viewBitmap.getHeight();
        canvas.drawBitmap(viewBitmap, 0, 0, null);
        canvas.drawRect(2, 2, width - 2, height - 2, strokePaint);
        canvas.drawRect(4, 4, width - 4, height - 4, highlightPaint);
        canvas.drawBitmap(deleteIconBitmap, 0, 0, bitmapPaint);
        canvas.translate(-x, -y);
    }

    /**
     * Copies the view's drawing cache, built over a transparent background, into a new bitmap and
     * restores the view's cache settings; returns null if no cache is produced or any exception is
     * thrown.
     */
    private Bitmap createViewBitmap(View v) {
        Bitmap bitmap = null;
        Bitmap crop = null;

        try {
            // Focus and pressed state are cleared so the captured image shows the view without
            // those highlights.
            v.clearFocus();
            v.setPressed(false);
            boolean willNotCache = v.willNotCacheDrawing();
            v.setWillNotCacheDrawing(false);

            // Reset the drawing cache background color to fully transparent
            // for the duration of this operation
            int color = v.getDrawingCacheBackgroundColor();
            v.setDrawingCacheBackgroundColor(0);
            // A cache built with another background color is discarded so the next build uses the
            // transparent one.
            if (color != 0) {
                v.destroyDrawingCache();
                v.invalidate();
            }
            v.buildDrawingCache();
            crop = v.getDrawingCache();

            if (crop != null) {
                bitmap = Bitmap.createBitmap(crop);
                v.destroyDrawingCache();
                v.setWillNotCacheDrawing(willNotCache);
                v.setDrawingCacheBackgroundColor(color);
            }

        } catch (Exception e) {
            // Ignoring exception;
            bitmap = null;
        } finally {
            if (crop != null) {
                crop.recycle();
            }
        }
        return bitmap;
    }

    public Paint getPaint() {
        return bitmapPaint;
    }

    /**
     * -1 and anything at or below -100 count as invalid; e.g. 0 and -50 are valid, while -1 and
     * -100 are not.
     */
    public static boolean isInvalidPosition(int x) {
        return x == -1 || x <= -100;
    }

    /**
     * The hit box is the delete icon's own size anchored at left,top, inclusive on the left and
     * top and exclusive on the right and bottom; it is always false while no icon is loaded.
     */
    public boolean hitsDeleteIcon(int x, int y, int left, int top) {
        return (deleteIconBitmap != null && left <= x && top <= y
                && x < left + deleteIconBitmap.getWidth() && y < top + deleteIconBitmap
                    .getHeight());
    }

    /**
     * Vibrates only when the system haptic setting (1 if unset) is on, the launcher config has not
     * disabled vibration, and the touch_vibration_switch preference (true if unset) is set.
     */
    public void vibrate() {
        int hapticsAvailable = Settings.System.getInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        boolean toggleOn = hapticsAvailable == 1
                && !LauncherConfig.getInstance(context).disableVibration;
        boolean ciosToggleOn = SettingsHelper.getInstance(context).getPreferences()
                .getBoolean("touch_vibration_switch", true);
        if (toggleOn && ciosToggleOn) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(vibratePattern, -1);
            }
        }
    }

    public boolean isResizable() {
        return (flags & 1) != 0;
    }

    public boolean isLocked() {
        return (flags & 8) != 0;
    }

    /**
     * Mask 9 is bits 1 and 8, so both isResizable and isLocked must hold; e.g. flags 8 alone gives
     * false.
     */
    public boolean isFullyLocked() {
        return (flags & 9) == 9;
    }

    public boolean isDetachable() {
        return (flags & 4) != 0;
    }

    public boolean isAnimating() {
        return (flags & 0x10) != 0;
    }

    public boolean isOverlapping() {
        return (flags & 2) != 0;
    }

    public boolean isHidden() {
        return (flags & 0x20) != 0;
    }

    /**
     * Keeps only the bits set in mask, so pass the complement of the bits to clear; e.g. -3 (~2)
     * clears bit 2.
     */
    public void clearFlags(final int mask) {
        flags &= mask;
    }

    public void addFlags(final int flags) {
        this.flags |= flags;
    }

    /**
     * Effect 1 fades out, 2 shrinks toward the centre, 3 shrinks toward the point 10% across the
     * top edge, and any other value shrinks toward the point at 10% of width and height. No
     * fill-after is set, so the view draws normally again once the animation ends.
     */
    public static void playExitAnimation(View view, final int mOpenExitEffect, int duration) {
        switch (mOpenExitEffect) {
            case 1:
                AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
                alphaAnim.setDuration(duration);
                view.startAnimation(alphaAnim);
                break;
            case 2: {
                ScaleAnimation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(duration);
                view.startAnimation(anim);
                break;
            }
            case 3: {
                ScaleAnimation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.1f,
                        Animation.RELATIVE_TO_SELF, 0f);
                anim.setDuration(duration);
                view.startAnimation(anim);
                break;
            }
            default: {
                ScaleAnimation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.1f,
                        Animation.RELATIVE_TO_SELF, 0.1f);
                anim.setDuration(duration);
                view.startAnimation(anim);
                break;

            }

        }
    }

    public static void fadeInView(View view, int duration) {
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(duration);
        view.startAnimation(alphaAnim);
    }

    /**
     * Uses the smaller cell side for both axes, caps the result at the grid size, and returns
     * {columns, rows}. (width + cellSize) / cellSize is floor(width / cellSize) + 1, so with
     * cellSize 100 both 250 and an exact 200 give 3.
     */
    public static int[] computeCellSpan(Context context, final int width, final int height) {
        Resources r = context.getResources();
        int cellWidth = r.getDimensionPixelSize(R.dimen.workspace_cell_width);
        int cellHeight = r.getDimensionPixelSize(R.dimen.workspace_cell_height);
        int cellSize = Math.min(cellWidth, cellHeight);
        int w = (width + cellSize) / cellSize;
        int h = (height + cellSize) / cellSize;
        w = (w > DeviceMetrics.maxColumns) ? DeviceMetrics.maxColumns : w;
        h = (h > DeviceMetrics.maxRows) ? DeviceMetrics.maxRows : h;
        return new int[]{
                w, h
        };
    }

    /**
     * Tests the left and right handles first (mode bit 1), then top and bottom (bit 2), each
     * inside a box of ±40 px around the edge's midpoint. It returns 3 left, 4 right, 1 top, 2
     * bottom or 0, and stores the hit edge in dragOffset.
     */
    public int hitTestHandle(int mode, float x, float y, float left, float top, float right,
            float bottom, int offset) {
        // Determine which handle is being dragged, if any.
        if ((mode & 1) > 0) {
            // e.g. left 100, top 0, bottom 400: a touch at (120, 210) lies within 40 of (100,
            // 200), so the result is 3.
            if (x < left + 40.0f && x > left - 40.0f && y > (bottom - top) / 2 + top - 40.0f
                    && y < (bottom - top) / 2 + top + 40.0f) {
                // offset is added only for the left and right edges; top and bottom store the raw
                // edge.
                dragOffset = left + offset;
                return 3;
            } else if (x < right + 40.0f && x > right - 40.0f && y > (bottom - top) / 2 + top
                    - 40.0f && y < (bottom - top) / 2 + top + 40.0f) {
                dragOffset = right + offset;
                return 4;
            }
        }
        if ((mode & 2) > 0) {
            if (y < top + 40 && y > top - 40 && x > (right - left) / 2 + left - 40 && x < (right - left) / 2 + left + 40) {
                dragOffset = top;
                return 1;
            } else if (y < bottom + 40 && y > bottom - 40 && x > (right - left) / 2 + left - 40
                    && x < (right - left) / 2 + left + 40) {
                dragOffset = bottom;
                return 2;
            }
        }
        dragOffset = 0f;
        return 0;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * Starts from the column count when endPoint is 0, otherwise the row count, and steps down
     * while result cells plus gaps still reach ofs + size / 2, never below 1. e.g. 4 cells, size
     * 100, spacing 10, ofs 250 give a target of 300: 430 and 320 reach it, 210 does not, so the
     * result is 2.
     */
    public int computeMaxCells(int endPoint, int ofs, int size, int spacing) {
        int result = (endPoint == 0) ? DeviceMetrics.maxColumns : DeviceMetrics.maxRows;
        while (result > 1) {
            if ((ofs + size / 2) <= (result * size + (result - 1) * spacing)) {
                --result;
            } else
                break;
        }
        return result;
    }

}
