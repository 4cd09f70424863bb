/*
 * Lays out the home screens and any pages to their left, and maps screen indexes past those pages.
 * firstScreenChild counts the search and widget pages that are children, so every index
 * conversion, the minimum screen and the layout shift by that count. Items arrive through
 * addPendingItems, which creates each icon through the launcher and puts it on its saved screen,
 * adding screens on demand; updateScreens later drops empty ones. Touches pass on only while the
 * workspace is active and no folder is opening.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import cn.belrotor.launcher2.garden.ScrollContainer;

import mobi.ralvoto.launcher6i.R;

/**
 * The home-screen pages: DesktopLayout screens side by side, swiped by ScrollContainer. The
 * search page and the widget page, when present, stand left of the first screen (screens -2 and -1
 * when both are there).
 */
public class Workspace extends ScrollContainer {
    private static final int MAX_SCREENS = 9;

    // bit 8 is set while a touch is down
    public static int touchFlags;

    Launcher launcher;
    View searchView;
    WidgetScrollContainer widgetPage;
    boolean handoffFinished;
    int pendingRequestId;
    /**
     * Collects a batch and a single item together for one pass of processPendingItems, then is
     * emptied.
     */
    final ArrayList pendingItems = new ArrayList();
    final WorkspaceHandler handler = new WorkspaceHandler(this);
    IconMetrics iconMetrics = new IconMetrics();
    private boolean active = true;
    private boolean folderOpening;
    private boolean delayedViewsInitialized;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With any other context launcher stays null, which onCurrentScreenChanged checks before
        // use.
        if (context instanceof Launcher) {
            launcher = (Launcher) context;
        }
        LauncherConfig config = LauncherConfig.getInstance(context);
        iconMetrics.iconWidth = config.iconWidth;
        iconMetrics.iconHeight = config.iconHeight;
        iconMetrics.paddingTop = config.iconPaddingTop;
    }

    public Launcher getLauncher() {
        return launcher;
    }

    /** The search page, or null before WorkspaceHandler inserts it. */
    public View getSearchPage() {
        return searchView;
    }

    // children before the first screen: the search page and the widget page
    private int firstScreenChild() {
        // A page counts only while it is a child here, so one created but not added, or removed,
        // does not shift the indexes.
        return (searchView != null && searchView.getParent() == this ? 1 : 0)
                + (widgetPage != null && widgetPage.getParent() == this ? 1 : 0);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Every added view recomputes the minimum screen, since the search or widget page may be
        // the one added.
        updateMinScreen();
    }

    /** The search page shows, or hides (GONE) as the setting searching_page_enable says. */
    public void setSearchPageVisible(boolean visible) {
        // Requires searchView to be set. GONE keeps it a child, so it still shifts the indexes but
        // can no longer be scrolled to.
        searchView.setVisibility(visible ? VISIBLE : GONE);
        updateMinScreen();
    }

    // the pages go left as far as the widget page and a search page that shows
    private void updateMinScreen() {
        boolean hidden = searchView != null && searchView.getParent() == this && searchView.getVisibility() != VISIBLE;
        // With both pages present and the search page hidden, min = -2 + 1 = -1, so the widget
        // page is the leftmost page reached.
        int min = -firstScreenChild() + (hidden ? 1 : 0);
        setMinScreen(min);
        // A current screen left of the new minimum moves to the minimum.
        if (getCurrentScreen() < min) {
            showPage(min);
        }
    }

    @Override
    public View getScreenView(int index) {
        // With both pages present, index -2 is child 0 and index 0 is child 2, the first home
        // screen.
        int i = index + firstScreenChild();
        return i >= 0 && i < getChildCount() ? getChildAt(i) : null;
    }

    @Override
    public int getScreenCount() {
        return getChildCount() - firstScreenChild();
    }

    @Override
    public int getScreenLimit() {
        return MAX_SCREENS;
    }

    @Override
    public int indexOfScreen(View view) {
        int i = indexOfChild(view);
        return i < 0 ? -1 : i - firstScreenChild();
    }

    /** The screen at index, or null past the end. */
    public CellLayout getScreenAt(int index) {
        // Negative indexes give null, so the search and widget pages are never returned as
        // screens.
        View v = index >= 0 ? getScreenView(index) : null;
        return v instanceof CellLayout ? (CellLayout) v : null;
    }

    @Override
    protected void onCurrentScreenChanged(int screen) {
        if (launcher != null) {
            // launcher.currentPage follows the current screen, including the negative indexes of
            // the pages to the left.
            launcher.currentPage = screen;
        }
    }

    DesktopLayout addScreen() {
        DesktopLayout screen = new DesktopLayout(getContext(), iconMetrics);
        // the page takes the press, so that a swipe from its empty space turns the pages; a tap
        // goes home as it did through the drag layer
        screen.setOnClickListener(new HomeClickListener(launcher));
        addView(screen);
        return screen;
    }

    /** The screen after the current one, or -1 if there is none. */
    int getNextScreenIndex() {
        int next = getCurrentScreen() + 1;
        return next < getScreenCount() ? next : -1;
    }

    /** Whether an item dragged out of layout can go on; a missing next screen is added. */
    boolean shouldMoveToNextScreen(DesktopLayout layout, int cell) {
        int next = indexOfScreen(layout) + 1;
        // The screen after layout must stay below MAX_SCREENS: from screen 8 the next is 9, and
        // the move is refused.
        if (next >= MAX_SCREENS) {
            return false;
        }
        // At most one screen is added, the one right after layout, and only when it is missing.
        if (next >= getScreenCount()) {
            addScreen();
        }
        return true;
    }

    /**
     * Appends the item to the screen; when that screen is full it goes to the next one, and
     * screens are added as needed; the limit holds only for an item carried by hand.
     */
    void addItemToScreen(View v, int screen) {
        // A negative screen starts the search at screen 0.
        screen = Math.max(0, screen);
        while (true) {
            CellLayout layout = getScreenAt(screen);
            if (layout == null) {
                // When screen does not exist, one new screen is appended and used, whatever its
                // index.
                layout = addScreen();
            }
            if (!layout.isFull()) {
                layout.addItemView(v, -1, false);
                layout.requestCellLayout();
                return;
            }
            screen++;
        }
    }

    /** Drops empty screens after the first and keeps the current screen in range. */
    void updateScreens() {
        // Walking from the end means a removal never shifts a screen still to be checked; screen 0
        // is kept even when empty.
        for (int i = getScreenCount() - 1; i > 0; i--) {
            CellLayout layout = getScreenAt(i);
            if (layout != null && layout.getChildCount() == 0) {
                removeScreen(i);
            }
        }
        requestLayout();
    }

    /** Items bound while the workspace was not ready, and the one to show at screen. */
    void addPendingItems(ArrayList items, ItemInfo info, int screen) {
        if (items != null) {
            pendingItems.addAll(items);
        }
        if (info != null) {
            pendingItems.add(info);
        }
        pendingRequestId++;
        processPendingItems(pendingItems);
        // Cleared right after processing, so each item is placed only once.
        pendingItems.clear();
        if (info != null && screen >= 0) {
            // Only a single item with a non-negative screen is shown, clamped to the last screen.
            showPage(Math.min(screen, getScreenCount() - 1));
        }
    }

    /** Creates each item's icon and puts it on its screen. */
    void processPendingItems(ArrayList items) {
        if (!isDelayedViewsInitialized()) {
            // Ensures screen 0 exists, since each icon is created against getScreenAt(0).
            initializeDelayedViews();
        }
        for (Object item : items) {
            // Items that are neither AtomItemInfo nor FolderInfo are skipped.
            if (item instanceof AtomItemInfo || item instanceof FolderInfo) {
                ItemInfo info = (ItemInfo) item;
                View v = launcher.createShortcut(R.layout.application, getScreenAt(0), info);
                addItemToScreen(v, info.getScreen());
                if (info instanceof FolderInfo) {
                    // folders come after the apps, each to its own cell
                    ((CellLayout) v.getParent()).moveItem(((CellLayout) v.getParent()).indexOfItem(v), info.getCellX());
                }
            }
        }
    }

    boolean isDelayedViewsInitialized() {
        return delayedViewsInitialized;
    }

    /** Adds the first screen, which the layout does not hold. */
    void initializeDelayedViews() {
        if (getScreenCount() == 0) {
            addScreen();
        }
        delayedViewsInitialized = true;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    void setFolderOpening(boolean opening) {
        folderOpening = opening;
    }

    /** Touches reach the pages only while active and no folder is opening. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return active && !folderOpening && super.dispatchTouchEvent(ev);
    }

    public void showPage(int page) {
        snapToScreen(page);
    }

    /** Gives the page focus; -1 leaves no page focused. */
    void setFocusedPage(int page) {
        View v = page >= 0 ? getScreenView(page) : null;
        if (v != null) {
            v.requestFocus();
        } else if (hasFocus()) {
            findFocus().clearFocus();
        }
    }

    /** Full screen hides the status bar over the pages. */
    void setFullScreen(boolean fullScreen) {
        setSystemUiVisibility(fullScreen ? SYSTEM_UI_FLAG_FULLSCREEN : SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int first = firstScreenChild();
        for (int i = 0; i < getChildCount(); i++) {
            // With both pages to the left and width 720, child 0 is at -1440, child 1 at -720 and
            // screen 0 at 0.
            int x = (i - first) * width;
            getChildAt(i).layout(x, 0, x + width, b - t);
        }
        if (changed) {
            // Only a size change rescrolls, so the current screen lines up with the new width.
            scrollTo(getCurrentScreen() * width, 0);
        }
    }
}
