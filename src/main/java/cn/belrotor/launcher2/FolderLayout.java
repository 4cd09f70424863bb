/*
 * Shows a FolderInfo's items on pages. open builds the pages from the folder's sorted contents,
 * and closeFolder saves the title, detaches the icons and empties the pages. A non-null info means
 * the folder is open. Every change in placement goes through updateItems, which makes each item's
 * screen the index of its page and its cellX its position in that page, then saves. setTitleInput
 * must run before open, and launcher must be set, because pages are built from
 * launcher.workspace.iconMetrics.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;

import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.garden.ScrollContainer;

import mobi.ralvoto.launcher6i.R;

/**
 * The open folder: its items on FolderCelllayout pages side by side, swiped by ScrollContainer,
 * under the title field. It stands in the launcher's folder view (R.layout.folder), over the
 * pages and the dock; while it is open a drag stays on its page, and a drop above or below the
 * page takes the item out of the folder.
 */
public class FolderLayout extends ScrollContainer {
    Launcher launcher;
    FolderInfo info;
    // the folder's icon on the desktop or in the dock
    BubbleTextView folderIcon;
    EditText titleInput;
    // -1 while the title field is empty, 0 otherwise
    int titleInputState;
    // id of the FolderHandler message 0 awaited (a press resting on a page); 0 when none is
    long pendingMessageId;
    final FolderHandler handler = new FolderHandler(this);

    public FolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With any other context, launcher stays null, and the page-building methods would fail.
        if (context instanceof Launcher) {
            launcher = (Launcher) context;
        }
    }

    void setTitleInput(EditText input) {
        titleInput = input;
        input.setOnEditorActionListener(new FolderEditorActionListener(this));
        input.setOnKeyListener(new FolderKeyListener(this));
        input.addTextChangedListener(new FolderTextWatcher(this));
    }

    boolean isOpen() {
        return info != null;
    }

    /** Shows the folder's items, each on its page in order, and its title. */
    void open(FolderInfo folder, BubbleTextView icon) {
        info = folder;
        folderIcon = icon;
        titleInput.setText(folder.getTitle());
        // The loop works on a copy because each addViewToScreen call ends in updateItems, which
        // can add to the folder and renumber its items.
        for (Object o : new ArrayList(folder.getSortedContents())) {
            addViewToScreen(launcher.createShortcut(R.layout.application, this, (ItemInfo) o), ((ItemInfo) o).getScreen());
        }
        // An empty folder still gets one page, so there is a place to drop onto.
        if (getChildCount() == 0) {
            addView(new FolderCelllayout(getContext(), launcher.workspace.iconMetrics));
        }
        snapToScreen(0);
        ((View) getParent()).setVisibility(VISIBLE);
    }

    /** Takes the title edit and hides the folder; its icons leave their items. */
    void closeFolder() {
        if (!isOpen()) {
            return;
        }
        // The title is saved before the pages are removed.
        changeState(4);
        for (int p = 0; p < getChildCount(); p++) {
            CellLayout page = (CellLayout) getChildAt(p);
            for (int i = 0; i < page.getChildCount(); i++) {
                ((ItemInfo) page.getChildAt(i).getTag()).removeAttachedView(page.getChildAt(i));
            }
        }
        removeAllViews();
        pendingMessageId = 0;
        info = null;
        folderIcon = null;
        ((View) getParent()).setVisibility(GONE);
    }

    /** 4: the title edit is done. An empty field keeps the old title, as ItemInfo does. */
    void changeState(int state) {
        if (state != 4 || !isOpen()) {
            return;
        }
        String title = titleInput.getText().toString();
        // An empty field puts the old title back instead of saving an empty one.
        if (titleInputState == -1) {
            titleInput.setText(info.getTitle());
        } else if (!title.equals(info.getTitle())) {
            info.setCustomTitle(title, true);
        }
        titleInput.clearFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
    }

    /** The items' pages and cells, as they stand, are written to the items and saved. */
    void updateItems() {
        for (int p = 0; p < getChildCount(); p++) {
            CellLayout page = (CellLayout) getChildAt(p);
            // The position in the page becomes cellX: the third icon on the second page gets
            // screen 1 and cellX 2.
            for (int i = 0; i < page.getItemCount(); i++) {
                AtomItemInfo item = (AtomItemInfo) page.getChildAt(i).getTag();
                // An icon dragged in with another container id takes the folder's container and is
                // added to the folder.
                if (item.getContainer() != info.getContainer()) {
                    // an icon from outside the folder joins it
                    item.setContainer(info.getContainer());
                    info.add(item);
                    info.setNeedsSave(true);
                }
                if (item.getScreen() != p || item.getCellX() != i) {
                    item.setScreen(p);
                    item.setCellX(i);
                    info.setNeedsSave(true);
                }
            }
        }
        // All changes are written in one save, and only if a flag was set above.
        info.saveIfNeeded();
    }

    /** The folder's icons draw its first items again. */
    void updatePreview() {
        ArrayList<View> views = info.getAttachedViews();
        // A null list of attached views counts as empty.
        for (View v : views != null ? views : new ArrayList<View>()) {
            IconCache.getInstance(null).updateIcon((BubbleTextView) v, true);
        }
    }

    /** The folder shown, null while it is closed (the launcher's appHubView). */
    FolderInfo getContent() {
        return info;
    }

    /** The icon v of item leaves its page. */
    void removeItemView(ItemInfo item, View v) {
        item.removeAttachedView(v);
        if (v.getParent() instanceof CellLayout) {
            ((CellLayout) v.getParent()).removeItemView(v);
        }
    }

    /** The item of v leaves the folder for the page shown on the desktop. */
    void removeFromFolder(View v) {
        ((CellLayout) v.getParent()).removeItemView(v);
        AtomItemInfo item = (AtomItemInfo) v.getTag();
        // The order matters: the icon leaves its page, the item leaves the folder, joins the
        // desktop page shown and is written to the database. Finally updateItems renumbers the
        // remaining items, so removing cellX 1 of three moves the old cellX 2 to 1.
        info.remove(item);
        launcher.workspace.addItemToScreen(v, launcher.workspace.getCurrentScreen());
        LauncherModel.updateItemInDatabase(item);
        updateItems();
    }

    /** An icon dragged in from outside the folder joins it at index of page. */
    boolean moveViewBetweenLayouts(FolderCelllayout page, CellLayout from, View v, int index) {
        // When the folder is full, nothing moves and false is returned.
        if (!canAcceptDrop()) {
            return false;
        }
        page.moveViewFrom(from, v, index);
        updateItems();
        return true;
    }

    boolean canAcceptDrop() {
        return !info.isFull();
    }

    /** Whether a drag on page index can go on to the next page; a missing one is added. */
    boolean canMoveToNextScreen(FolderCelllayout page, int index) {
        // With a limit of 3 pages and 2 pages in place, index 1 adds a third page and returns
        // true, and index 2 returns false.
        if (index + 1 >= getScreenLimit()) {
            return false;
        }
        if (index + 1 >= getScreenCount()) {
            addView(new FolderCelllayout(getContext(), launcher.workspace.iconMetrics));
        }
        return true;
    }

    /** The page after the one shown, or -1 if there is none. */
    int getNextScreenIndex() {
        return getCurrentScreen() + 1 < getScreenCount() ? getCurrentScreen() + 1 : -1;
    }

    View getScreenAt(int index) {
        return getScreenView(index);
    }

    View getPageAt(int index) {
        return getScreenView(index);
    }

    int getCurrentPage() {
        return getCurrentScreen();
    }

    /** Appends v to page screen, or to the first page after it with room. */
    void addViewToScreen(View v, int screen) {
        // Any missing pages up to screen are created first.
        while (screen >= getScreenCount()) {
            addView(new FolderCelllayout(getContext(), launcher.workspace.iconMetrics));
        }
        CellLayout page = (CellLayout) getScreenView(screen);
        // A full page passes the icon to the next page. On the last allowed page the icon is added
        // even if the page is full.
        if (page.isFull() && screen + 1 < getScreenLimit()) {
            addViewToScreen(v, screen + 1);
            return;
        }
        page.addItemView(v, -1, false);
        page.requestCellLayout();
        // Each add saves positions, so open saves once per item.
        updateItems();
    }

    /** The pages settle on the page of the icon a long press rests on. */
    void processChild(View child) {
        snapToScreen(indexOfScreen((View) child.getParent()));
    }

    /** A press resting on a page: FolderHandler settles the pages on its icon once it is long. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Each press sends message 0 after the long-press timeout, with a new id taken from
            // the incremented pendingMessageId and cut to an int as arg1. The press itself is not
            // intercepted here; the superclass decides that.
            handler.sendMessageDelayed(handler.obtainMessage(0, (int) ++pendingMessageId, 0), ViewConfiguration.getLongPressTimeout());
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public View getScreenView(int index) {
        // An index out of range returns null rather than throwing.
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    @Override
    public int getScreenCount() {
        return getChildCount();
    }

    @Override
    public int getScreenLimit() {
        // The page cap is shared by all folders through Launcher.folderPageCount.
        return Launcher.folderPageCount;
    }

    @Override
    public int indexOfScreen(View view) {
        return indexOfChild(view);
    }

    @Override
    protected void onCurrentScreenChanged(int screen) {
    }
}
