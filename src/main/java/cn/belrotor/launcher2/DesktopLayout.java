/*
 * Grid screen of the home workspace that reorders icons during a drag, merges the dragged item
 * into a new folder with a hovered item on drop, and pushes overflow to the next screen. An insert
 * through addItemView may return a displaced view. That view is held in pendingView until onDrop
 * or flushPendingView moves it to the following screen, or until removeItemView puts it back into
 * a freed slot. During a drag, onDragOver records a hovered icon in hoverTarget. acceptDrop and
 * moveToNextScreen read it to hold the item in place while a folder hover is ready. The grid size
 * is read from the static Launcher cell counts.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.util.LauncherUtils;
import cn.belrotor.launcher2.util.Logger;
import mobi.ralvoto.launchercommon.appclassifier.AppClassifier;

public class DesktopLayout extends CellLayout {
    // item pushed out of this screen, waiting to be placed on the next one
    private View pendingView = null;
    private int dropState = 1;

    /**
     * The cell count passed up is the product of the static column and row counts, so a 4 by 5
     * grid gives 20 cells.
     */
    public DesktopLayout(Context c, IconMetrics iconMetrics) {
        super(c, Launcher.cellCountX * Launcher.cellCountY, Launcher.cellCountX, Launcher.cellCountY, iconMetrics);
    }

    @Override
    void setConfig(IconMetrics iconMetrics) {
        super.setConfig(iconMetrics);
        // The cell counts are read again on each config change so the grid follows them.
        // updateLayout runs after setCellMetrics so it lays out the resized grid.
        setCellMetrics(Launcher.cellCountX * Launcher.cellCountY, Launcher.cellCountX, Launcher.cellCountY);
        updateLayout();
    }

    @Override
    int pointToCellIndex(int x, int y) {
        if (4 == DeviceMetrics.getScreenLevel()) {
            int lastIndex = getItemCount();
            int[] config = DeviceMetrics.levelValues;
            int cellWidth = LauncherUtils.getIconWidth();
            // Shifts x right by half the spare space between column width and icon width before
            // the walk; a column of 80 and an icon of 60 add 10.
            x += ((columnWidth - cellWidth) / 2);
            // walk the column widths of this screen level to find the column under x
            int i;
            for (i = 0; i < columnCount; i++) {
                // Each column passed subtracts its table value plus one icon width from x. The
                // walk stops at the first column whose value x has not reached.
                if (x >= config[i + 12]) {
                    x -= config[i + 12] + cellWidth;
                } else {
                    break;
                }
            }
            // The loop leaves i one past the matched column, so it steps back; a point before the
            // first value gives -1, which is clamped to column 0.
            i--;
            if (i < 0) {
                i = 0;
            }
            // The row is y below topOffset divided by rowHeight, clamped into 0..rowCount-1; with
            // topOffset 40 and rowHeight 100, y 260 gives row 2.
            int firstLine = (y - topOffset) / rowHeight;
            if (firstLine < 0) {
                firstLine = 0;
            }
            if (firstLine >= rowCount) {
                firstLine = rowCount - 1;
            }
            firstLine = firstLine * columnCount + i;
            // Indices past the item count collapse onto it, so with 7 items a point over cell 12
            // returns 7, the slot just after the last item.
            if (firstLine > lastIndex) {
                firstLine = lastIndex;
            }
            return firstLine;
        }

        return super.pointToCellIndex(x, y);
    }

    @Override
    protected boolean acceptDrop(int x, int y) {
        LauncherUtils.getIconWidth();
        return false;
    }

    @Override
    public void addItemView(View dragView, int cell, boolean animate) {
        // A non-null result from insertViewInCell is the view displaced by the insert. It is kept
        // in pendingView, which holds one view at a time, until a drop, flushPendingView or a
        // removal places it.
        View v = super.insertViewInCell(dragView, cell, animate);
        if (v == null) {
            return;
        }

        if (pendingView != null) {
        }
        pendingView = v;
    }

    @Override
    public boolean removeItemView(View child) {
        // Removing the pending view only clears pendingView and reports success, without calling
        // the superclass.
        if (child == pendingView) {
            pendingView = null;
            return true;
        }
        boolean ret = super.removeItemView(child);
        // Once a real removal has freed a slot, the pending view is re-added here through the
        // superclass with cell -1. A folder with no items is dropped instead.
        if (pendingView != null) {
            View v = pendingView;
            pendingView = null;
            if (!(v.getTag() instanceof FolderInfo) || ((FolderInfo) v.getTag()).size() > 0) {
                super.addItemView(v, -1);
            }
        }
        return ret;
    }

    @Override
    public boolean acceptDrop(DropTarget source, View dragView, int cellScreen) {
        // A drop is refused only while the hovered icon has a folder hover ready, leaving that
        // case to the folder path in onDrop.
        return (null == hoverTarget ? true : (!hoverTarget.isFolderHoverReady()));
    }

    @Override
    public boolean moveToNextScreen(DropTarget source, View dragView, int cellScreen) {
        // While a folder hover is ready the item stays on this screen, so the pending merge is not
        // lost.
        if (null != hoverTarget) {
            if (hoverTarget.isFolderHoverReady()) {
                return false;
            }
        }
        Workspace ws = (Workspace) getParent();
        // When the workspace decides to spill over, the dragged view leaves its source layout and
        // is inserted into the next screen with animation.
        if (ws.shouldMoveToNextScreen(this, cellScreen)) {
            dragView.clearAnimation();
            ((CellLayout) source).removeItemView(dragView);
            ((CellLayout) source).requestCellLayout();
            int nextScreen = ws.getNextScreenIndex();
            // An index of -1 from the workspace means there is no next screen, and that is treated
            // as a fatal error.
            if (nextScreen == -1) {
                throw new RuntimeException("NextScreen is not exsit!!!");
            }
            CellLayout layout = ws.getScreenAt(nextScreen);
            int count = layout.getChildCount();
            // Append, or use the last slot when the screen is full; that insert pushes its last
            // item out. With cellCount 20 and count 20, the index is 19.
            int index = count >= cellCount ? (cellCount - 1) : count;
            layout.addItemView(dragView, index, true);
            layout.requestCellLayout();
            return true;
        }
        return false;
    }

    @Override
    public boolean onDragOver(DropTarget source, int x, int y, View dragView, Object dragInfo, int xOffset) {
        // Called repeatedly during a drag. It returns true only when it starts a hover or when the
        // item comes from another layout.
        if (source == null) {
            return false;
        }
        // Clamps x to 2 px inside the layout width so pointToCellIndex never gets a point off the
        // screen.
        if (x < 0) {
            x = 2;
        }
        if (x > getWidth()) {
            x = getWidth() - 2;
        }

        CellLayout sourceLayout = (CellLayout) source;
        int index = sourceLayout.indexOfItem(dragView);

        int cell = pointToCellIndex(x, y);

        // A dragged view that its source does not own, or a cell outside 0..cellCount-1, stops the
        // update.
        if (-1 == index || cell >= cellCount || cell < 0) {
            Logger.error("lnx", "onDragOver: the dragView is not in CellLayout!");
            return false;
        } else if (index == cell && this == source) {
            // swap in site, ignore
            return false;
        } else {
            Logger.debug("LAUNCHER", "DragOver append at (" + x + ", " + y + "), dragView width = " + dragView.getWidth());
            // check if the mouse is about to cross the icon
            if (cell != getItemCount()) {
                BubbleTextView icon = (BubbleTextView) getChildAtCell(cell);
                if (null != icon) {
                    // tempRect keeps this icon's bounds and is reused by the hit test below.
                    tempRect.set(icon.getLeft(), icon.getTop(), icon.getRight(), icon.getBottom());
                    int intervalVert = tempRect.height() >> 2;
                    int intervalHorz = tempRect.width() >> 2;
                    if (!(dragView.getTag() instanceof FolderInfo) && y > (tempRect.top + intervalVert) && y < (tempRect.bottom - intervalVert)) {
                        if ((swapFlags[1] & 2) == 0 && (index + 1) == cell && x > tempRect.left && x < (tempRect.left + intervalHorz)) {
                            Logger.info("LAUNCHER", "cross icon, keep go on...");
                            return false;
                        }
                        if ((swapFlags[1] & 1) == 0 && (index - 1) == cell && x < tempRect.right && x > (tempRect.right - intervalHorz)) {
                            Logger.info("LAUNCHER", "cross icon, keep go on...");
                            return false;
                        }
                    }
                }
            }
            // A non-folder drag whose point passes HitTestUtils.isCenterWithin on the icon bounds
            // starts a hover. The margins passed are a quarter of the drag view's width and half
            // its height.
            if (!(dragView.getTag() instanceof FolderInfo)
                    && cell != getItemCount()
                    && HitTestUtils.isCenterWithin(tempRect, x, y, dragView.getWidth() >> 2,
                            dragView.getHeight() >> 1)) {
                BubbleTextView icon = (BubbleTextView) getChildAtCell(cell);
                ItemInfo itemInfo = (ItemInfo) icon.getTag();
                if (itemInfo instanceof FolderInfo) {
                    // A folder already at maxCount items, or one for which isFlagFour returns
                    // true, never becomes a hover target.
                    if (((FolderInfo) itemInfo).size() >= FolderInfo.maxCount || ((FolderInfo) itemInfo).isFlagFour()) {
                        return false;
                    }
                }
                // The hover starts only once. Later moves over the same ready icon return false
                // until the folder opens.
                if (!icon.isFolderHoverReady()) {
                    if (itemInfo instanceof FolderInfo) {
                        icon.startFolderHover();
                    } else {
                        icon.startMergeHover();
                    }
                    // The drag image is swapped for the dragged icon's bitmap. dragInfo must be a
                    // Point here, and its coordinates become the hover point.
                    DragController.getInstance().updateDragImage(((BubbleTextView) dragView).getDragIcon().getBitmap());
                    hoverTarget = icon;
                    setHoverPoint(((Point) dragInfo).x, ((Point) dragInfo).y);
                    return true;
                } else {
                    Logger.info("xhmao", "waiting for the open-folder message");
                    return false;
                }
            } else {
                // Items arriving from another layout go through acceptDrop and report true without
                // any reordering.
                if (this != source) {
                    acceptDrop(sourceLayout, dragView, cell);
                    return true;
                }
                int count = getItemCount();
                // The append slot is pulled back to the last item so moveItem gets an existing
                // index; with 8 items, cell 8 becomes 7.
                if (cell == count) {
                    cell--;
                }
                Logger.info("LAUNCHER", "source=" + index + ", target=" + cell + ". flag = "
                        + swapFlags[1]);
                // When swapFlags[1] is 7, the item moves straight to the cell. Otherwise a jump
                // back of more than one cell with bit 2 set lands one after the target, and a jump
                // forward with bit 1 set lands one before it; index 2 to cell 6 with bit 1 moves
                // to 5.
                if (swapFlags[1] == 7) {
                    moveItem(index, cell);
                    Logger.info("LAUNCHER", "simple postion swap.");
                } else {
                    if ((cell - index) < -1 && ((swapFlags[1] & 2) != 0) && cell < count) {
                        moveItem(index, ++cell);
                        Logger.info("LAUNCHER", "swap with back one.");
                    } else if ((cell - index) > 1 && ((swapFlags[1] & 1) != 0) && cell > 0) {
                        moveItem(index, --cell);
                        Logger.info("LAUNCHER", "swap with front one.");
                    } else {
                        moveItem(index, cell);
                        Logger.info("LAUNCHER", "cross over, simple postion swap.");
                    }
                }
                requestCellLayout();
            }
        }
        return false;
    }

    @Override
    public void onDrop(DropTarget source, int x, int y, View dragView, Object dragInfo) {
        CellLayout layout = (CellLayout) source;
        final int index = pointToCellIndex(x, y);

        int fromIndex = layout.indexOfItem(dragView);
        // The source layout must own the dragged view; otherwise the drop throws.
        if (fromIndex == -1) {
            throw new RuntimeException("CellLayout does not own the dragView");
        }

        BubbleTextView icon = (BubbleTextView) getChildAtCell(index);

        // The folder path needs a different target cell holding an AtomItemInfo whose hover is
        // ready.
        if (null != icon && fromIndex != index && icon.getTag() instanceof AtomItemInfo
                && icon.isFolderHoverReady()) {
            layout.removeItemView(dragView);
            // A different source layout is relaid out because it has lost the item.
            if (layout != this) {
                layout.requestCellLayout();
            }
            Workspace workspace = ((Workspace) getParent());
            Launcher launcher = workspace.getLauncher();
            FolderInfo folder;
            {
                AtomItemInfo atomItemInfo = (AtomItemInfo) icon.getTag();
                // The folder starts from the hovered item and gains the dragged one. The hovered
                // icon then turns into the folder icon: its tag, text and image are replaced and
                // its cache entry is refreshed.
                folder = FolderInfo.createFolder(launcher, atomItemInfo, defaultFolderTitle);
                folder.setFlagOne();
                folder.setNeedsSave(true);
                AtomItemInfo dragItemInfo = (AtomItemInfo) dragView.getTag();
                folder.addAndPlace(dragItemInfo);
                icon.setTag(folder);
                icon.setText(defaultFolderTitle);
                icon.refreshFolderIcon();
                IconCache.getInstance(null).updateIcon(icon, true);

                AppClassifier classifier = AppClassifier.getInstance(getContext());
                // The category of the hovered app's package is tried first, then the dragged
                // app's. It replaces the default title only when smart folder names are enabled
                // and a category was found.
                String folderTitle = null;
                if (atomItemInfo.getIntent().getComponent() != null
                        && atomItemInfo.getIntent().getComponent().getPackageName() != null) {
                    folderTitle = classifier.getAppCategory(atomItemInfo.getIntent().getComponent().getPackageName());
                }
                if (null == folderTitle && dragItemInfo.getIntent().getComponent() != null
                        && dragItemInfo.getIntent().getComponent().getPackageName() != null) {
                    folderTitle = classifier.getAppCategory(dragItemInfo.getIntent().getComponent().getPackageName());
                }

                if (Launcher.isSmartFolderNameEnabled() && null != folderTitle) {
                    folder.setTitle(folderTitle);
                    icon.setText(folderTitle);
                }

                onFolderCreated(folder, icon);
                Logger.warn("LAUNCHER", "create a new folder");
            }
        } else {
            super.onDrop(source, x, y, dragView, dragInfo);
        }

        Workspace workspace = (Workspace) getParent();
        // The pending item goes to the screen after this layout. An empty folder is
        // discarded.
        if (pendingView != null) {
            View v = pendingView;
            pendingView = null;
            if (!(v.getTag() instanceof FolderInfo) || ((FolderInfo) v.getTag()).size() > 0) {
                v.setVisibility(View.VISIBLE);
                // The pending view goes to the screen right after this layout. Reflowing then runs
                // on the screens that follow.
                workspace.addItemToScreen(v, workspace.indexOfScreen(DesktopLayout.this) + 1);
                collapseEmptyScreens(workspace);
            }
        }
        workspace.updateScreens();
    }

    /**
     * Same placement as after a drop. A pending empty folder is also removed from this layout.
     */
    public void flushPendingView() {
        if (pendingView != null) {
            View v = pendingView;
            pendingView = null;
            Workspace workspace = (Workspace) getParent();
            // A pending folder with no items is removed from this layout rather than moved.
            if (v.getTag() instanceof FolderInfo && ((FolderInfo) v.getTag()).size() <= 0) {
                removeView(v);
            } else {
                v.setVisibility(View.VISIBLE);
                workspace.addItemToScreen(v, workspace.indexOfScreen(DesktopLayout.this) + 1);
                collapseEmptyScreens(workspace);
            }
            // Unlike onDrop, the screens are updated only when a view was pending.
            workspace.updateScreens();
        }
    }

    private void collapseEmptyScreens(Workspace workspace) {
        // Starting at the screen after this one, each full screen is reflowed in turn, then the
        // first one that is not full. A null from getScreenAt ends the walk. If screens 2 and 3
        // are full and 4 is not, all three are reflowed.
        int screen = workspace.indexOfScreen(DesktopLayout.this) + 1;
        CellLayout layout = workspace.getScreenAt(screen);
        while (layout != null && layout.isFull()) {
            layout.reflow();
            screen++;
            layout = workspace.getScreenAt(screen);
        }
        if (layout != null) {
            layout.reflow();
        }
    }

    @Override
    public void onDragEnter(DropTarget source, int x, int y, View dragView, Object dragInfo) {
        super.onDragEnter(source, x, y, dragView, dragInfo);
    }

    @Override
    public void onDragExit(DropTarget source, int x, int y, View dragView, Object dragInfo) {
        super.onDragExit(source, x, y, dragView, dragInfo);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
    }

}
