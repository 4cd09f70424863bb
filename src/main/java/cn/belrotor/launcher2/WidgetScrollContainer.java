/*
 * Holds the widget pages and runs their editing. Child 0 is the search field and children 1 on are
 * WidgetScrollLayout pages made on demand by getPage, so a screen index is the child index minus
 * one. Cells are claimed through each page's OccupancyGrid: findPlace and place check and take
 * cells, addItemView lays a saved item out, and saveItem and removeItem write changes to
 * LauncherWidgetStore or LauncherModel. Editing runs through helper runnables and WidgetManager
 * flags: startDragging chooses an item and a move or resize, the drag fields are set through their
 * setters, rearrangeWidgets and resetDrag apply them, and updateDragState closes each touch.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.belrotor.launcher2.garden.ScrollContainer;
import cn.belrotor.launcher2.grid.OccupancyGrid;
import cn.belrotor.launcher2.ui.ios.WidgetEffect;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import mobi.ralvoto.launcher6i.R;

/**
 * The widget page, a screen of the Workspace left of the desktop: a search page (child 0, screen
 * -1) and pages of app widgets and shortcuts (WidgetScrollLayout, screens 0 and on). An item on
 * page p has the screen -100 - p, and its cell as cellX = row * columns + column. A long press on an item edits it: it moves, resizes by its
 * handles and goes by its emblem; a tap on empty space ends editing. In layer mode 1 the pages
 * turn with the effect chosen in the settings.
 */
public class WidgetScrollContainer extends ScrollContainer implements View.OnLongClickListener {
    /**
     * Bounds the widget pages both for scrolling (getScreenLimit) and for the search in findPlace.
     */
    private static final int MAX_PAGES = 9;

    final Workspace workspace;
    final WidgetManager widgetManager;
    /**
     * Carries the focus messages from onFocusChanged, so they are handled on a later pass of the
     * main looper rather than during the focus change.
     */
    final WidgetGroupHandler handler = new WidgetGroupHandler(this);
    /**
     * One shared instance, posted by invalidateWhile only when invalidateFlags goes from zero to
     * non-zero.
     */
    final ScrollAnimationRunnable animation = new ScrollAnimationRunnable(this);
    public float density;
    EditText editText;
    View clearButton;
    boolean editing;
    /**
     * Bits that keep the frame loop running: 1 while a moved item follows the finger, 2 while a
     * pending view is shown.
     */
    int invalidateFlags;
    View pendingView;
    // the page shown
    WidgetScrollLayout contentLayout;

    // the edited item and its drag, in its page's coordinates
    private View draggedView;
    /**
     * dragLeft and dragTop are the edited item's top left and dragWidth, dragHeight its size,
     * except during a resize, when they hold the handle number and the edge's signed offset;
     * dragDown is the press point and dragCur the finger's current point.
     */
    private int dragLeft, dragTop, dragWidth, dragHeight, dragCurX, dragCurY, dragDownX, dragDownY;
    /**
     * altLeft and altTop keep the item's top left at the press; dropIndex is the linear cell a
     * moved item aims for.
     */
    private int altLeft, altTop, dropIndex;
    // the handle being dragged (WidgetManager.hitTestHandle), 0 while the item moves
    private int resizeHandle;
    private boolean moved;
    private float touchDownX;

    public WidgetScrollContainer(Workspace workspace) {
        super(workspace.getContext());
        this.workspace = workspace;
        widgetManager = WidgetManager.getInstance(getContext());
        widgetManager.clearFlags(0);
        density = getResources().getDisplayMetrics().density;
        View search = LayoutInflater.from(getContext()).inflate(R.layout.widget_search, this, false);
        editText = (EditText) search.findViewById(R.id.widget_search_text);
        clearButton = search.findViewById(R.id.widget_search_clear);
        editText.addTextChangedListener(new SearchTextWatcher(this));
        editText.setOnKeyListener(new EnterKeyListener(this));
        editText.setOnFocusChangeListener(new ContainerFocusListener(this));
        clearButton.setOnClickListener(new ClearTextClickListener(this));
        addView(search);
        // Lets scrolling go as far left as screen -1, the search page.
        setMinScreen(-1);
        // A first widget page exists from the start, even with no items, and becomes
        // contentLayout.
        getPage(0).setActive(true);
        WidgetEffect.loadPreferences(SettingsHelper.getInstance(getContext()).getPreferences());
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    // ---- pages: child i is screen i - 1

    @Override
    public View getScreenView(int index) {
        // Index -1 maps to child 0 and index 0 to child 1; with three children only -1, 0 and 1
        // give a view, anything else null.
        return index >= -1 && index + 1 < getChildCount() ? getChildAt(index + 1) : null;
    }

    @Override
    public int getScreenCount() {
        // The search page is not counted, so the search page plus one widget page reports 1.
        return getChildCount() - 1;
    }

    @Override
    public int getScreenLimit() {
        return MAX_PAGES;
    }

    @Override
    public int indexOfScreen(View view) {
        // The search page gives -1, and a view that is not a child gives -2.
        return indexOfChild(view) - 1;
    }

    @Override
    protected void onCurrentScreenChanged(int screen) {
        // called from ScrollContainer's constructor too, before any page exists
        View page = getScreenView(screen);
        // The search page and a null page are skipped, so contentLayout keeps the last widget page
        // that was shown.
        if (page instanceof WidgetScrollLayout) {
            contentLayout = (WidgetScrollLayout) page;
        }
    }

    /** Page p, with the pages before it added as needed. */
    WidgetScrollLayout getPage(int page) {
        // Pages are appended one at a time until page exists: with only page 0, getPage(2) adds
        // pages 1 and 2. Each page gets this container as its long press listener so its empty
        // space can be long pressed.
        while (getScreenCount() <= page) {
            WidgetScrollLayout layout = new WidgetScrollLayout(getContext(), this);
            layout.setOnLongClickListener(this);
            addView(layout);
            // contentLayout is null only until the first page is made, which then becomes the
            // shown page.
            if (contentLayout == null) {
                contentLayout = layout;
            }
        }
        return (WidgetScrollLayout) getScreenView(page);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured with the container's own specs, so every page is as large as the
        // container.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i is placed at (i - 1) widths, so with width 720 the search page lies at
            // -720..0, page 0 at 0..720 and page 1 at 720..1440.
            child.layout((i - 1) * width, 0, i * width, child.getMeasuredHeight());
        }
        if (changed) {
            // Only a size change rescrolls, so the current screen lines up with the new width.
            scrollTo(getCurrentScreen() * width, 0);
        }
    }

    /** Drops the empty pages after the last one with items, and redraws. */
    void refresh() {
        // Walks back from the last page and stops at the first page that holds items; page 0 is
        // never removed. With pages 0 to 3 and items only on page 1, pages 3 and 2 go.
        for (int page = getScreenCount() - 1; page > 0 && getPage(page).getChildCount() == 0; page--) {
            removeScreen(page);
        }
        // Snaps to the current screen again so the scroll position matches the pages that are
        // left.
        snapToScreen(getCurrentScreen());
    }

    // ---- the grid of a page: cells of workspace_cell_width by workspace_cell_height, with the
    // room left spread evenly before, between and after them

    int getColumnCount() {
        return DeviceMetrics.cellCountX;
    }

    int getRowCount() {
        return DeviceMetrics.maxRows;
    }

    int getCellWidth() {
        return getResources().getDimensionPixelSize(R.dimen.workspace_cell_width);
    }

    int getCellHeight() {
        return getResources().getDimensionPixelSize(R.dimen.workspace_cell_height);
    }

    int getCellGapX() {
        // The room left is shared by columns + 1 gaps: width 720 with 4 columns of 150 gives (720
        // - 600) / 5 = 24 px; a grid wider than the view gives 0, never a negative gap.
        return Math.max(0, (getMeasuredWidth() - getColumnCount() * getCellWidth()) / (getColumnCount() + 1));
    }

    int getCellGapY() {
        return Math.max(0, (getMeasuredHeight() - getRowCount() * getCellHeight()) / (getRowCount() + 1));
    }

    /**
     * The edge padding equals one gap, so the space at each edge matches the space between cells.
     */
    int getOuterPaddingX() {
        return getCellGapX();
    }

    int getOuterPaddingY() {
        return getCellGapY();
    }

    int getMinHeight() {
        return getMeasuredHeight();
    }

    // ---- items

    /**
     * Finds spanX by spanY free cells: on target's page (its screen, -100 - page) from its cell on,
     * then on the pages after it, which are added as needed; layer mode 2 has one page only. target
     * gets the screen and cell found; false when there is no room.
     */
    boolean findPlace(WorkspaceContextInfo target, int spanX, int spanY) {
        // Layer mode 2 searches page 0 only.
        int limit = Launcher.sWorkspaceMode == 2 ? 1 : MAX_PAGES;
        // A screen of -100 or less names page -100 - screen, so -102 starts at page 2; any other
        // screen starts at page 0.
        for (int page = target.pageIndex <= -100 ? -100 - target.pageIndex : 0; page < limit; page++) {
            OccupancyGrid grid = getPage(page).getMapGrid();
            // The linear cell is split into column cellX % columns and row cellX / columns: with 4
            // columns, cell 9 is column 1, row 2. The spot from findFreeSpot is checked with
            // isBlocked before it is taken.
            int[] cell = grid.findFreeSpot(target.cellX % getColumnCount(), target.cellX / getColumnCount(), spanX, spanY);
            if (!grid.isBlocked(cell[0], cell[1], spanX, spanY)) {
                target.pageIndex = -100 - page;
                // The spot found is stored back as row * columns + column, with the page as screen
                // -100 - page.
                target.cellX = cell[1] * getColumnCount() + cell[0];
                return true;
            }
            // Pages after the first one searched start from cell 0, not from the target's cell.
            target.cellX = 0;
        }
        return false;
    }

    /** Shows the view of info on the page and cells that info holds. */
    void addItemView(View view, ItemInfo info, int spanX, int spanY) {
        view.setTag(info);
        view.setOnLongClickListener(this);
        // Screen -100 - p gives page p, created if needed, and a screen above -100 falls back to
        // page 0; the linear cell is split back into column and row, and index -1 appends the
        // view.
        getPage(info.getScreen() <= -100 ? -100 - info.getScreen() : 0).addWidget(view, -1, new WidgetLayoutParams(
                info.getCellX() % getColumnCount(), info.getCellX() / getColumnCount(), spanX, spanY));
    }

    /** Writes the item's page, cells and spans back. */
    private void saveItem(View view) {
        WidgetLayoutParams lp = (WidgetLayoutParams) view.getLayoutParams();
        ItemInfo info = (ItemInfo) view.getTag();
        // Page index p becomes screen -100 - p, the inverse of the mapping in addItemView.
        info.setScreen(-100 - indexOfScreen((View) view.getParent()));
        // With 4 columns, column 2 on row 1 is saved as cell 6.
        info.setCellX(lp.cellY * getColumnCount() + lp.cellX);
        if (info instanceof LauncherAppWidgetInfo) {
            ((LauncherAppWidgetInfo) info).setSpan(lp.spanX, lp.spanY);
            LauncherWidgetStore.getInstance(getContext()).updateWidget((LauncherAppWidgetInfo) info);
        } else {
            LauncherModel.updateItemInDatabase((AtomItemInfo) info);
        }
    }

    /** Takes the item off its page and out of the database; a widget gives its id back. */
    private void removeItem(View view) {
        ItemInfo info = (ItemInfo) view.getTag();
        // Cleared first so the edit code no longer treats the removed view as the edited one.
        draggedView = null;
        // The view is removed from contentLayout, so it must be on the shown page.
        contentLayout.removeWidget(view);
        info.removeAttachedView(view);
        if (info instanceof LauncherAppWidgetInfo) {
            // The widget's id is given back to the host before its stored record is removed.
            workspace.getLauncher().appWidgetHost.deleteAppWidgetId(((LauncherAppWidgetInfo) info).getAppWidgetId());
            LauncherWidgetStore.getInstance(getContext()).removeWidget((LauncherAppWidgetInfo) info, true);
        } else {
            workspace.getLauncher().model.removeItem((AtomItemInfo) info);
        }
    }

    // ---- swiping and the page effect

    /**
     * The widget pages take a swipe; one past the first or the last page goes on to the
     * Workspace's screens. While editing, the touches stay with the page.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDownX = ev.getX();
            // At the press the parent is asked not to intercept, so the swipe starts with these
            // pages.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() != touchDownX
                && widgetManager.isTouchEnabled()) {
            // A move left aims at the next screen and a move right at the previous one; when that
            // screen lies outside -1 to count - 1, the parent may intercept again and Workspace
            // turns its own screens. On screen -1, a swipe right aims at -2 and hands over.
            int next = getCurrentScreen() + (ev.getX() < touchDownX ? 1 : -1);
            if (next < -1 || next >= getScreenCount()) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While widgetManager disables touch, this never intercepts, so the children keep every
        // touch.
        return widgetManager.isTouchEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (Launcher.sWorkspaceMode == 1) {
            // The effect gets the x of the view's center in scroll coordinates, the value
            // getScrollProgress takes as center.
            WidgetEffect.applyEffect(this, getScrollX() + getWidth() / 2);
        }
        super.dispatchDraw(canvas);
    }

    /** How far page index stands from center, in page widths from -1 (right) to 1 (left). */
    public float getScrollProgress(int center, View page, int index) {
        // With width 720 and scroll 720, center is 1080: page 0 (center 360) gives (1080 - 360) /
        // 720 = 1, page 1 gives 0. Results are clamped to -1..1.
        float progress = (center - (index + 0.5f) * getMeasuredWidth()) / getMeasuredWidth();
        return Math.max(-1f, Math.min(1f, progress));
    }

    // ---- the search page

    /** Enter: the first item whose title holds the text comes into view; a shortcut opens. */
    boolean handleEditorAction(int action) {
        // Matching ignores case and surrounding spaces; an empty text skips the loop and returns
        // false.
        String text = editText.getText().toString().trim().toLowerCase();
        for (int page = 0; text.length() > 0 && page < getScreenCount(); page++) {
            ViewGroup layout = getPage(page);
            for (int i = 0; i < layout.getChildCount(); i++) {
                View view = layout.getChildAt(i);
                // Pages and their children are searched in order and only the first match acts.
                if (((ItemInfo) view.getTag()).getTitle().toLowerCase().contains(text)) {
                    // The action is posted so it runs after the key handling returns; a host view
                    // and any other view get different runnables.
                    post(view instanceof AppWidgetHostView ? new HostViewRunnable(this, (AppWidgetHostView) view)
                            : new ScrollViewRunnable(this, view));
                    return true;
                }
            }
        }
        return false;
    }

    /** Shows the item's page; a shortcut opens. */
    void handleItemClick(View view) {
        // The page is found from the view's parent, so the view must sit on one of these pages.
        scrollToScreen(indexOfScreen((View) view.getParent()), 0, false);
        if (view instanceof BubbleTextView) {
            workspace.getLauncher().openShortcut(view, (ShortcutInfo) view.getTag());
        }
    }

    /** The search field's focus shows the keyboard, or hides it, once the focus has settled. */
    void onFocusChanged(View view, boolean hasFocus) {
        // Message 101 carries 1 in arg1 for focus gained and 0 for focus lost.
        handler.sendMessage(handler.obtainMessage(101, hasFocus ? 1 : 0, 0));
    }

    void handleWidgetMessage(int show) {
        InputMethodManager input = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only 1 shows the keyboard; any other value hides it.
        if (show == 1) {
            input.showSoftInput(editText, 0);
        } else {
            input.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    // ---- editing

    /** A long press on empty space offers to add an item there; one on an item edits it. */
    @Override
    public boolean onLongClick(View view) {
        if (view instanceof WidgetScrollLayout) {
            // A page's tag holds the WidgetCellInfo of the pressed cell; a long press on a page is
            // always consumed, and the add dialog comes only outside editing and on a pending
            // cell.
            WidgetCellInfo cell = (WidgetCellInfo) view.getTag();
            if (!editing && cell != null && cell.pending) {
                workspace.getLauncher().showAddDialog(indexOfScreen(view), cell.cellX, cell.cellY);
            }
            return true;
        }
        // the item's own long press and its host view's may both come
        if (!editing) {
            // editing is set before FinishViewRunnable runs, so the second long press of the same
            // gesture finds it set and does not vibrate or post again.
            editing = true;
            widgetManager.vibrate();
            post(new FinishViewRunnable(this, view));
        }
        return true;
    }

    void setPendingView(View view) {
        pendingView = view;
        // Only a non-null view adds bit 2; passing null leaves the bits as they are.
        if (view != null) {
            invalidateWhile(2);
        }
    }

    /** Runs the frame loop (ScrollAnimationRunnable) while the given invalidateFlags bits stay. */
    private void invalidateWhile(int bits) {
        // The loop is posted only on the change from no bits to some, so adding bits while it runs
        // does not post it twice.
        if (invalidateFlags == 0) {
            post(animation);
        }
        invalidateFlags |= bits;
    }

    /** Editing on, with the pending view as the edited one, or off. */
    void updateEditState() {
        if (editing) {
            if (!widgetManager.isResizable()) {
                widgetManager.initPaints();
                widgetManager.addFlags(1);
            }
            if (pendingView != null) {
                post(new PendingItemRunnable(this));
            }
        } else {
            // Leaving editing drops the edited item and makes the shown page active again.
            widgetManager.clearFlags(0);
            widgetManager.releasePaints();
            draggedView = null;
            contentLayout.setActive(true);
        }
        // the pages are taller while editing
        for (int page = 0; page < getScreenCount(); page++) {
            getPage(page).requestLayout();
        }
    }

    /**
     * A touch on an item while editing: another item becomes the edited one; the edited one moves,
     * or resizes when one of its handles is hit. Nothing starts while its emblem is pressed.
     */
    void startDragging(View view) {
        // The first touch on another item only selects it: its bounds are recorded and its bitmaps
        // prepared, and no drag starts. A later touch on the selected item starts a move or a
        // resize.
        if (view != draggedView) {
            WidgetLayoutParams lp = (WidgetLayoutParams) view.getLayoutParams();
            draggedView = view;
            dragLeft = view.getLeft();
            dragTop = view.getTop();
            dragWidth = view.getWidth();
            dragHeight = view.getHeight();
            widgetManager.recycleBitmaps();
            widgetManager.prepareBitmaps(view, dragWidth, dragHeight, lp.spanX, lp.spanY);
            contentLayout.invalidate();
        } else if (!widgetManager.isAnimating()) {
            // The handles depend on the widget's resizeMode; a shortcut, or a widget with no
            // provider info, passes 0.
            AppWidgetProviderInfo info = view instanceof AppWidgetHostView ? ((AppWidgetHostView) view).getAppWidgetInfo() : null;
            altLeft = dragLeft;
            altTop = dragTop;
            resizeHandle = widgetManager.hitTestHandle(info != null ? info.resizeMode : 0, dragDownX, dragDownY,
                    dragLeft, dragTop, dragLeft + view.getWidth(), dragTop + view.getHeight(), 0);
            if (resizeHandle != 0) {
                // the resize feedback takes these as the handle and its offset
                dragWidth = resizeHandle;
                dragHeight = 0;
                widgetManager.addFlags(4);
            } else {
                // the item is drawn at the finger until it is let go
                widgetManager.addFlags(4 | 8);
                // The real view is hidden so only the copy drawn at the finger shows, and bit 1
                // keeps the frame loop running.
                view.setVisibility(View.INVISIBLE);
                invalidateWhile(1);
            }
        }
    }

    /** Whether x, y is on the edited item's delete emblem. */
    boolean isOverTarget(int x, int y) {
        // The emblem is tested relative to the item's top left, dragLeft and dragTop.
        return draggedView != null && widgetManager.hitsDeleteIcon(x, y, dragLeft, dragTop);
    }

    /** The cell (row * columns + column) nearest the top left corner of the dragged item. */
    int getDropIndex() {
        WidgetLayoutParams lp = (WidgetLayoutParams) draggedView.getLayoutParams();
        int stepX = getCellWidth() + getCellGapX();
        int stepY = getCellHeight() + getCellGapY();
        // The item's current left is dragLeft plus the finger's travel (cur - down); adding half a
        // step before dividing rounds to the nearest cell. With step 174, padding 24, left 24 and
        // 100 px of travel: (100 + 24 - 24 + 87) / 174 = 1.
        int x = (dragCurX - dragDownX + dragLeft - getOuterPaddingX() + stepX / 2) / stepX;
        int y = (dragCurY - dragDownY + dragTop - getOuterPaddingY() + stepY / 2) / stepY;
        // Clamped so the span stays on the grid: with 4 columns and spanX 2, x is at most 2.
        x = Math.max(0, Math.min(x, getColumnCount() - lp.spanX));
        y = Math.max(0, Math.min(y, getRowCount() - lp.spanY));
        return y * getColumnCount() + x;
    }

    void setDropIndex(int dropIndex) {
        this.dropIndex = dropIndex;
    }

    /** The dragged edge follows the finger; a moved item takes the drop cell when it is free. */
    void rearrangeWidgets() {
        if (resizeHandle != 0) {
            // Handles 1 and 2 follow vertical travel and 3 and above horizontal travel; dragHeight
            // holds that signed offset, not a height.
            dragHeight = resizeHandle > 2 ? dragCurX - dragDownX : dragCurY - dragDownY;
            return;
        }
        // Requires an edited item, so this runs only while draggedView is set.
        WidgetLayoutParams lp = (WidgetLayoutParams) draggedView.getLayoutParams();
        int left = lp.x;
        int top = lp.y;
        // When the drop cells are taken, place fails and the item and press point stay as they
        // were.
        if (place(draggedView, dropIndex % getColumnCount(), dropIndex / getColumnCount(), lp.spanX, lp.spanY)) {
            // the item stays under the finger while its cell changes
            dragDownX += lp.x - left;
            dragDownY += lp.y - top;
            dragLeft = lp.x;
            dragTop = lp.y;
        }
    }

    /** Gives view the cells cellX, cellY and spans when they are free. */
    private boolean place(View view, int cellX, int cellY, int spanX, int spanY) {
        WidgetLayoutParams lp = (WidgetLayoutParams) view.getLayoutParams();
        OccupancyGrid grid = ((WidgetScrollLayout) view.getParent()).getMapGrid();
        // The item's own cells are released first so a move overlapping its old place can succeed;
        // on failure they are taken back and the grid is as before.
        grid.release(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
        if (!grid.tryOccupy(cellX, cellY, spanX, spanY)) {
            grid.occupy(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
            return false;
        }
        // moved gathers changes across calls until resetDrag saves the item and clears it.
        moved |= cellX != lp.cellX || cellY != lp.cellY || spanX != lp.spanX || spanY != lp.spanY;
        lp.cellX = cellX;
        lp.cellY = cellY;
        lp.spanX = spanX;
        lp.spanY = spanY;
        // The new cells give the item its pixel size and position, which the requested layout then
        // uses.
        lp.computePosition(getCellWidth(), getCellHeight(), getCellGapX(), getCellGapY(), getOuterPaddingX(), getOuterPaddingY());
        view.requestLayout();
        return true;
    }

    /**
     * The finger is up: a dragged edge gives the item the spans it reaches (its picture keeps the
     * old size, so it is chosen again by a tap), a moved item shows again, and a change is saved.
     */
    void resetDrag() {
        View view = draggedView;
        if (view == null) {
            return;
        }
        if (resizeHandle != 0) {
            WidgetLayoutParams lp = (WidgetLayoutParams) view.getLayoutParams();
            int cellX = lp.cellX;
            int cellY = lp.cellY;
            int spanX = lp.spanX;
            int spanY = lp.spanY;
            // The new span comes from computeMaxCells on the new pixel size. Handle 1 moves the
            // top edge, so cellY shifts by the rows added and the bottom stays: spanY 2 growing to
            // 3 moves cellY up by 1. Handle 2 moves the bottom, 3 the left edge with the same
            // shift on cellX, and any other the right.
            switch (resizeHandle) {
                case 1:
                    spanY = widgetManager.computeMaxCells(1, lp.height - dragHeight, getCellHeight(), getCellGapY());
                    cellY += lp.spanY - spanY;
                    break;
                case 2:
                    spanY = widgetManager.computeMaxCells(1, lp.height + dragHeight, getCellHeight(), getCellGapY());
                    break;
                case 3:
                    spanX = widgetManager.computeMaxCells(0, lp.width - dragHeight, getCellWidth(), getCellGapX());
                    cellX += lp.spanX - spanX;
                    break;
                default:
                    spanX = widgetManager.computeMaxCells(0, lp.width + dragHeight, getCellWidth(), getCellGapX());
                    break;
            }
            // If the new cells are taken, place leaves the item as it was; the edited item is
            // cleared either way.
            place(view, cellX, cellY, spanX, spanY);
            resizeHandle = 0;
            draggedView = null;
        }
        if (moved) {
            moved = false;
            saveItem(view);
        }
        widgetManager.clearFlags(~(4 | 8));
        view.setVisibility(View.VISIBLE);
    }

    /**
     * After a touch while editing: a press let go on the emblem removes the item, and a tap on
     * empty space ends editing. While an item is drawn at the finger, this drops it once it has
     * left the page.
     */
    void updateDragState() {
        if (widgetManager.isLocked()) {
            // While widgetManager is locked, the touch only drops the edited item and clears the
            // drag flags.
            draggedView = null;
            widgetManager.clearFlags(~(4 | 8));
        } else if (widgetManager.isAnimating()) {
            widgetManager.clearFlags(~16);
            // The item is removed only when the finger comes up over its delete emblem.
            if (isOverTarget(dragCurX, dragCurY)) {
                removeItem(draggedView);
            }
        } else if (((WidgetCellInfo) contentLayout.getTag()).view == null) {
            editing = false;
            updateEditState();
        }
    }

    boolean needsRefresh() {
        // True when the edited item has ended up on a page other than the shown one.
        return draggedView != null && draggedView.getParent() != contentLayout;
    }

    /** While an item is dragged, its page stays in view. */
    void updateScrollPosition() {
        if (getCurrentScreen() != indexOfScreen(contentLayout)) {
            snapToScreen(indexOfScreen(contentLayout));
        }
    }

    /** While an item is dragged, the drop cell follows it. */
    void updateIndicator() {
        setDropIndex(getDropIndex());
    }

    View getDraggedView() {
        return draggedView;
    }

    // the press point; the dragged item is drawn moved by the finger's way from it
    int getDragOffsetX() {
        return dragDownX;
    }

    int getDragOffsetY() {
        return dragDownY;
    }

    void setDragDownX(int x) {
        dragDownX = x;
    }

    void setDragDownY(int y) {
        dragDownY = y;
    }

    int getDragCurX() {
        return dragCurX;
    }

    void setDragCurX(int x) {
        dragCurX = x;
    }

    int getDragCurY() {
        return dragCurY;
    }

    void setDragCurY(int y) {
        dragCurY = y;
    }

    int getDragLeft() {
        return dragLeft;
    }

    void setDragLeft(int left) {
        dragLeft = left;
    }

    int getDragTop() {
        return dragTop;
    }

    void setDragTop(int top) {
        dragTop = top;
    }

    int getDragWidth() {
        return dragWidth;
    }

    void setDragWidth(int width) {
        dragWidth = width;
    }

    int getDragHeight() {
        return dragHeight;
    }

    void setDragHeight(int height) {
        dragHeight = height;
    }

    // while an edge is dragged, its feedback stays where the item stood at the press
    boolean isAltPosition() {
        return resizeHandle == 0;
    }

    int getAltLeft() {
        return altLeft;
    }

    int getAltTop() {
        return altTop;
    }

    /** A child's cells on a page, and its place in pixels from computePosition. */
    public static class WidgetLayoutParams extends ViewGroup.LayoutParams {
        /**
         * x and y are pixel positions written by computePosition; spans start at 1.
         */
        int cellX, cellY, spanX = 1, spanY = 1, x, y;
        boolean needsId;

        public WidgetLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public WidgetLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        WidgetLayoutParams(int cellX, int cellY, int spanX, int spanY) {
            // Sized MATCH_PARENT until computePosition writes the real width and height.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }

        void computePosition(int cellW, int cellH, int gapX, int gapY, int padX, int padY) {
            // With cells of 150, gaps of 24 and padding 24, spanX 2 gives width 324 and cellX 1
            // gives x 198.
            width = spanX * cellW + (spanX - 1) * gapX;
            height = spanY * cellH + (spanY - 1) * gapY;
            x = padX + cellX * (cellW + gapX);
            y = padY + cellY * (cellH + gapY);
        }
    }
}
