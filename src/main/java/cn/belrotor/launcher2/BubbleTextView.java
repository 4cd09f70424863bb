/*
 * Draws marks over the icon and label after the text view's own drawing: a white frame while armed
 * for a drop, a red delete emblem in edit mode, and the badge near the icon's top right. The marks
 * follow stateFlags, which CellLayout also reads and clears, plus the emblem alpha and the badge
 * bitmap. Labels hide by turning the text transparent, so the view keeps its size. The drag code
 * gets the icon drawable, or a snapshot of the whole view when there is none.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The icon view: the icon is the top compound drawable (set by IconCache), the label the text,
 * the tag its ItemInfo.
 */
public class BubbleTextView extends TextView {
    // stateFlags bits: edit mode (the delete emblem shows at the top left), armed as a folder
    // target, armed to merge with the dragged icon into a new folder
    static final int EDITING = 2;
    static final int FOLDER_HOVER = 16;
    static final int MERGE_HOVER = 64;

    int stateFlags;
    private int emblemAlpha = 0xff;
    private boolean emblemPressed;
    /**
     * The label's original colours, kept so setTitleVisibility can restore them after making the
     * text transparent.
     */
    private final ColorStateList labelColors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // the unread count (BadgeIconFactory), at the icon's top right; null for none
    Bitmap badge;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelColors = getTextColors();
    }

    /** Sets these state bits and redraws; 0 only redraws. */
    void updateState(int flags) {
        // Bits are only added here; refreshFolderIcon, stopEditing and CellLayout's release of the
        // hover target clear them.
        stateFlags |= flags;
        invalidate();
    }

    boolean isFolderHoverReady() {
        return (stateFlags & (FOLDER_HOVER | MERGE_HOVER)) != 0;
    }

    /** Arms this folder icon as the drop target: a frame shows around it, and the folder opens soon. */
    void startFolderHover() {
        // The frame shows at once; the folder opens after FOLDER_OPEN_DELAY unless CellLayout
        // releases the hover first, which resets the launcher's pendingFolderOpen.
        updateState(FOLDER_HOVER);
        ((Launcher) getContext()).requestFolderOpen(this, Launcher.FOLDER_OPEN_DELAY);
    }

    /** Arms this icon to become a folder with the dragged one. */
    void startMergeHover() {
        updateState(MERGE_HOVER);
    }

    /** The icon drawable, as the drag image uses it. */
    public ListenableBitmapDrawable getDragIcon() {
        Drawable d = getCompoundDrawables()[1];
        if (d instanceof ListenableBitmapDrawable) {
            return (ListenableBitmapDrawable) d;
        }
        // Without a bitmap icon, the whole view is drawn into a bitmap; each side is at least 1
        // because createBitmap rejects a zero size, as a view not yet laid out would give.
        Bitmap b = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(b));
        return new ListenableBitmapDrawable(b);
    }

    /** The icon now stands for a folder: the hover frame goes and the icon is redrawn. */
    void refreshFolderIcon() {
        // Clears both hover bits but keeps EDITING, so a shaking icon keeps its emblem.
        stateFlags &= ~(FOLDER_HOVER | MERGE_HOVER);
        invalidate();
    }

    public String getLabel() {
        return getText().toString();
    }

    void setTitleVisibility(int visibility) {
        // Transparent text keeps the label's space, so the icon does not shift when the title
        // hides.
        setTextColor(visibility == VISIBLE ? labelColors : ColorStateList.valueOf(Color.TRANSPARENT));
    }

    /** Whether the point (in this view) is on the delete emblem, the top-left quarter square. */
    boolean hitEmblem(float x, float y) {
        // Matches the drawn emblem, a disc of diameter width/4; for a 96 px wide view, points with
        // x and y from 0 to 23 hit. The result is kept for isEmblemPressed.
        int size = getWidth() / 4;
        emblemPressed = x >= 0 && y >= 0 && x < size && y < size;
        return emblemPressed;
    }

    boolean isEmblemPressed() {
        return emblemPressed;
    }

    void setBadge(Bitmap badge) {
        this.badge = badge;
        invalidate();
    }

    void setEmblemLTAlpha(int alpha) {
        // No redraw is requested here; the new alpha shows at the next onDraw.
        emblemAlpha = alpha;
    }

    /** The scale-out runs on a cached picture of the icon. */
    void prepareRemoveAnimation() {
        setDrawingCacheEnabled(true);
        buildDrawingCache();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // a single-line label scrolls the content; the marks stay on the view
        canvas.save();
        canvas.translate(getScrollX(), getScrollY());
        if (isFolderHoverReady()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.WHITE);
            // The frame is inset by 2 px so the 3 px stroke is not cut off at the view's edges.
            canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, paint);
        }
        if ((stateFlags & EDITING) != 0) {
            // r is an eighth of the width: the red disc fills the top-left quarter square and the
            // white bar runs across its centre, r wide and 4 px high. For a 96 px view, r is 12,
            // the disc spans 0 to 24 and the bar 6 to 18.
            float r = getWidth() / 8f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            // Alpha is set after each setColor, because setColor also replaces the paint's alpha.
            paint.setAlpha(emblemAlpha);
            canvas.drawCircle(r, r, r, paint);
            paint.setColor(Color.WHITE);
            paint.setAlpha(emblemAlpha);
            canvas.drawRect(r / 2, r - 2, r * 1.5f, r + 2, paint);
        }
        if (badge != null) {
            Drawable icon = getCompoundDrawables()[1];
            // right is the centred icon's right edge; the badge overlaps it by two thirds of its
            // width and is kept inside the view. For a 100 px view, 60 px icon and 30 px badge,
            // right is 80 and the badge's x is min(70, 60) = 60.
            int right = icon != null ? (getWidth() + icon.getBounds().width()) / 2 : getWidth();
            canvas.drawBitmap(badge, Math.min(getWidth() - badge.getWidth(), right - badge.getWidth() * 2 / 3), 0, null);
        }
        canvas.restore();
    }
}
