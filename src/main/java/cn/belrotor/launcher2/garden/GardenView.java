/*
 * Builds the garden's pages from the launcher's hidden items and keeps them in step as icons are
 * dragged in, out and between pages. reloadItems clears every page, collects the items of
 * container -200, sorts them and creates pages up to each item's screen. The pages are the view's
 * direct children, which the screen overrides at the end expose to ScrollContainer. The drop
 * helpers grow and trim the pages, and canMoveToNextScreen caps them at MAX_SCREENS. A long press
 * is tracked through forceSnapId and GardenViewHandler.
 */
package cn.belrotor.launcher2.garden;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.GardenCellLayout;
import cn.belrotor.launcher2.IconMetrics;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherConfig;

import java.util.ArrayList;
import java.util.Collections;

import mobi.ralvoto.launcher6i.R;

/**
 * The garden: pages (GardenCellLayout) of the hidden apps, the items of container -200, in the
 * place of the home screen's pages. Its pages stand below its top padding: an icon lifted there,
 * above its page, leaves the garden for the home screen, as one dropped on the dock does.
 */
public class GardenView extends ScrollContainer {
    /**
     * Returned by getScreenLimit. canMoveToNextScreen refuses a next index of 9 or more;
     * reloadItems and addViewToScreen do not check it.
     */
    private static final int MAX_SCREENS = 9;

    // the press that GardenViewHandler's message 100 belongs to; 0: none
    int forceSnapId;
    /**
     * Set by GuardHost's constructor, which must run before close is called.
     */
    GardenGuardView guard;
    private final Handler handler = new GardenViewHandler(this);
    /**
     * Filled from LauncherConfig in the constructor and shared by every page that addPage creates.
     */
    private final IconMetrics iconMetrics = new IconMetrics();

    public GardenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LauncherConfig config = LauncherConfig.getInstance(context);
        iconMetrics.iconWidth = config.iconWidth;
        iconMetrics.iconHeight = config.iconHeight;
        iconMetrics.paddingTop = config.iconPaddingTop;
    }

    /** Shows the garden with the hidden apps, from its first page. */
    public void update() {
        reloadItems();
        setVisibility(VISIBLE);
        snapToScreen(0);
    }

    /** Closes the garden: its guard goes and a pending snap is forgotten. */
    public void close() {
        guard.setVisibility(GONE);
        forceSnapId = 0;
    }

    /** Takes the icons off the garden, with its pages. */
    public void removeAllItems() {
        // Each icon's view is first detached from its ItemInfo, so the info no longer refers to a
        // view that is about to go. removeAllViews then drops the pages themselves.
        for (int i = 0; i < getScreenCount(); i++) {
            ViewGroup page = (ViewGroup) getScreenView(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                ((ItemInfo) page.getChildAt(j).getTag()).removeAttachedView(page.getChildAt(j));
            }
        }
        removeAllViews();
    }

    /** Puts the icons of the hidden apps on the pages again, in their places. */
    public void reloadItems() {
        removeAllItems();
        Launcher launcher = (Launcher) getContext();
        ArrayList<AtomItemInfo> items = new ArrayList<AtomItemInfo>();
        for (AtomItemInfo info : launcher.getHideableItems()) {
            // Only items in container -200 belong in the garden; the others stay on the home
            // screen.
            if (info.getContainer() == -200L) {
                items.add(info);
            }
        }
        Collections.sort(items, new ItemPositionComparator(this));
        // One page is always made, so an empty garden still has a page to show and to drop on.
        addPage();
        for (AtomItemInfo info : items) {
            // Pages are added until the item's screen exists. For example, an item on screen 2
            // with only page 0 made adds pages 1 and 2 first.
            while (getScreenCount() <= info.getScreen()) {
                addPage();
            }
            GardenCellLayout page = (GardenCellLayout) getScreenView(info.getScreen());
            page.addItemView(launcher.createShortcut(R.layout.application, page, info), -1, false);
        }
    }

    private GardenCellLayout addPage() {
        GardenCellLayout page = new GardenCellLayout(getContext(), iconMetrics);
        addView(page);
        return page;
    }

    /** An icon dragged out of the garden: its app goes back to the home screen. */
    public void removeItem(AtomItemInfo info) {
        ArrayList<View> views = info.getAttachedViews();
        // A null list skips the detaching, and the item is still un-hidden.
        for (int i = 0; views != null && i < views.size(); i++) {
            info.removeAttachedView(views.get(i));
        }
        ((Launcher) getContext()).setItemHidden(info, false);
    }

    /** Puts an icon pushed off a full page at the start of page screen, made when missing. */
    public void addViewToScreen(View v, int screen) {
        // Same growth as in reloadItems, with no MAX_SCREENS check.
        while (getScreenCount() <= screen) {
            addPage();
        }
        ((GardenCellLayout) getScreenView(screen)).addItemView(v, 0, false);
    }

    /** Empty pages after the first go, once an icon has been dropped. */
    public void refreshScreens() {
        // Walking from the last page down keeps the indices of pages not yet visited steady as
        // pages are removed. The loop stops at 1, so page 0 stays even when empty. For example,
        // pages 0 to 3 with 1 and 3 empty lose 3, then 1, leaving two pages.
        for (int i = getScreenCount() - 1; i > 0; i--) {
            if (((ViewGroup) getScreenView(i)).getChildCount() == 0) {
                removeScreen(i);
            }
        }
        requestLayout();
    }

    public boolean canAcceptDrop() {
        return getVisibility() == VISIBLE;
    }

    /** Whether an icon can go on from page; a missing next page is made. */
    public boolean canMoveToNextScreen(GardenCellLayout page, int index) {
        // For example, a page at index 8 gives next 9, which reaches MAX_SCREENS, so the icon
        // cannot move on. A page at index 2 of 3 pages gives next 3, and a fourth page is added.
        int next = indexOfScreen(page) + 1;
        if (next >= MAX_SCREENS) {
            return false;
        }
        if (next >= getScreenCount()) {
            addPage();
        }
        return true;
    }

    /** The page after the current one, or -1. */
    public int getNextScreenIndex() {
        // For example, current page 2 of 3 gives 3, which is not below the count, so the result is
        // -1.
        int next = getCurrentScreen() + 1;
        return next < getScreenCount() ? next : -1;
    }

    boolean isLongClicking() {
        return isLongPressPending();
    }

    /** Settles the pages on the page of child. */
    void forceSnapToChild(View child) {
        // An icon's parent is its page, whose child index is its screen number.
        snapToScreen(indexOfScreen((View) child.getParent()));
    }

    /** A press resting on a page: GardenViewHandler settles the pages on its icon once it is long. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Each ACTION_DOWN gets a new number, carried as arg1 of message 100 and sent after
            // the long-press timeout; close resets forceSnapId to 0. Whether to intercept is still
            // left to ScrollContainer.
            handler.sendMessageDelayed(handler.obtainMessage(100, ++forceSnapId, 0), ViewConfiguration.getLongPressTimeout());
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public int indexOfScreen(View view) {
        // Pages are the direct children, so the screen index, view and count are the child index,
        // view and count.
        return indexOfChild(view);
    }

    @Override
    protected void onCurrentScreenChanged(int screen) {
    }

    @Override
    public View getScreenView(int index) {
        return getChildAt(index);
    }

    @Override
    public int getScreenCount() {
        return getChildCount();
    }

    @Override
    public int getScreenLimit() {
        return MAX_SCREENS;
    }
}
