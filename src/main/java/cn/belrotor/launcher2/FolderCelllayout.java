/*
 * Grid of cells for one folder page, sized from the launcher's folder column and row counts and
 * placed inside a FolderLayout, which it asks through getParent about drop acceptance, paging and
 * folder updates. When an insertion overflows a full page, the pushed-out view waits in
 * pendingView. A later removal puts it back into a cell, and the end of a drop sends it to the
 * screen after the target. Drag-over reorders items within the page or pulls the dragged view in
 * from another layout. A drop more than half the view's height above or below the page takes the
 * item out of the folder and closes it.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import cn.belrotor.lib.Logger;

public class FolderCelllayout extends CellLayout{
	private static final String TAG = FolderCelllayout.class.getSimpleName();
    // view pushed out of this layout when it was full, placed on the next screen after the drop
    private View pendingView = null;
    
	public FolderCelllayout(Context context, IconMetrics im) {
		// Capacity is columns times rows, so a 4 by 3 folder grid gives 12 cells.
		super(context, Launcher.folderCellCountX * Launcher.folderCellCountY, Launcher.folderCellCountX, Launcher.folderCellCountY, im);
        resetGrid(0, 0);
	}
	
	@Override
	public void setConfig(IconMetrics im) {
		super.setConfig(im);
		updateLayout();
	}

    @Override
    public void addItemView(View child, int index, boolean removeFromParent) {
    	// A non-null result is the child displaced from the full grid; it is held until a cell
    	// frees up or the drop ends.
    	View v = super.insertViewInCell(child, index, removeFromParent);
    	if (v != null) {
    		// Only one displaced view can wait at a time; a second overflow before it is placed
    		// throws.
    		if (pendingView != null) {
    			throw new RuntimeException("overflow!! DesktopLayout");
    		}
    		pendingView = v;
    	}
    }

    @Override
    public boolean removeItemView(View view) {
    	boolean result = false;
    	
    	// The pending view sits in no cell, so removing it only clears the field and reports
    	// success.
    	if (view == pendingView) {
    		pendingView = null;
    		result = true;
    	} else {
    		result = super.removeItemView(view);
    		// A real removal freed a cell, so the waiting view goes back in with index -1; the
    		// field is cleared before the add.
    		if (pendingView != null) {
    			View addView = pendingView;
    			pendingView = null;
    			super.addItemView(addView, -1);
    		}
    	}
    	
    	return result;
    }
    
	@Override
	public void adjustLocationForScroll(View v, int[] loc) {
		super.adjustLocationForScroll(v, loc);
		// The parent's scroll is subtracted so the location is relative to what is visible: with
		// the container scrolled 300 px right, x 400 becomes 100.
		ViewGroup container = (ViewGroup) getParent();
		loc[0] -= container.getScrollX();
		loc[1] -= container.getScrollY();
	}
    
    @Override
    public boolean onDragOver(DropTarget target, int x, int y, View dragView,
            Object dragInfo, int position) {
    	if (target == null) {
    		return false;
    	}
    	
    	// x is pulled 2 px inside the edges, e.g. -15 becomes 2. y is not clamped, so a point
    	// above or below the grid gives an out-of-range index and false.
    	if (x < 0) {
    		x = 2;
    	}
    	if (x > getWidth()) {
    		x = getWidth() - 2;
    	}
        
        CellLayout container = (CellLayout)target;
        int fromIndex = container.indexOfItem(dragView);
        int toIndex = pointToCellIndex(x, y);
        if (fromIndex == -1 || toIndex >= cellCount || toIndex < 0) {
            Logger.error("TAG", "onDragOver: the dragView is not in CellLayout!");
            return false;
        }
        
        if (fromIndex == toIndex && this == target) {
        	return false;
        }
        
        Logger.debug(TAG, "DragOver append at (" + x + ", " + y + ")"
        		+ ", dragView width = " + dragView.getWidth());
        
        if (fromIndex == toIndex && this == target) {
        	return false;
        }
        // When the view comes from another layout with a different parent, the FolderLayout
        // performs the move and its answer is returned. Otherwise the view is moved here and true
        // is returned.
        if (this != target) {
        	FolderLayout folder = (FolderLayout)getParent();
        	if (folder != null && container.getParent() != folder) {
        		return folder.moveViewBetweenLayouts(this, container, dragView, toIndex);
        	}
        	moveViewFrom(container, dragView, toIndex);
        	return true;
        }
		// On the same page the items swap order and a relayout is requested, but false is still
		// returned.
		moveItem(fromIndex, toIndex);
		requestCellLayout();
		Logger.info(TAG, "simple postion swap.");
        return false;
    }

	@Override
	public Rect computeDropRect(DropTarget target, View dragView, int x, int y,
            boolean into) {
		return null;
	}

    @Override
    public void onDrop(DropTarget target, int x, int y, View dragView,
            Object dragInfo) {
        int fromIndex = ((CellLayout)target).indexOfItem(dragView);
        if (fromIndex == -1) {
        	return;
        }
        
        FolderLayout folder = (FolderLayout)getParent();
        int height = dragView.getHeight();
        // Outside means more than half the drag view's height beyond the top or bottom: with
        // height 80 and a 400 px page, y below -40 or above 440.
        if ( y + height/2 < 0 || y - this.getHeight() - height/2 >0 )
        {
        	folder.removeFromFolder(dragView);
        	folder.closeFolder();
        }
        else
        {
	        super.onDrop(target, x, y, dragView, dragInfo);
	        if (folder != null) {
		        folder.updateItems();
		        // the first 9 items are drawn in the folder preview
		        if (fromIndex >= 0 && fromIndex < 9) {
		        	folder.updatePreview();
		        }
	        }
	        // The displaced view is shown again and goes to the screen after the target, e.g.
	        // target screen 1 sends it to screen 2.
	        if (pendingView != null) {
	        	View v = pendingView;
	        	pendingView = null;
	        	v.setVisibility(View.VISIBLE);
	        	if (v instanceof BubbleTextView) {
	        		((BubbleTextView)v).setTitleVisibility(View.VISIBLE);
	        	}
	        	folder.addViewToScreen(v, folder.indexOfScreen((CellLayout)target) + 1);
	        }
		}
    }
    
	@Override
	public boolean acceptDrop(DropTarget target, View view, int index) {
		// Acceptance is decided only by the parent folder.
		FolderLayout folder = (FolderLayout)getParent();
		return folder.canAcceptDrop();
	}

	@Override
	public boolean moveToNextScreen(DropTarget target, View view, int index)
	{
		FolderLayout folder = (FolderLayout)getParent();
		if( !folder.canMoveToNextScreen(this, index) )
		{
			return false;
		}
		final int nextIndex =folder.getNextScreenIndex();
		if( nextIndex >= 0 )
		{
			View v = folder.getScreenAt(nextIndex);
			if( (v instanceof CellLayout) )
			{	
				CellLayout cur = (CellLayout)target;
				CellLayout nxt = (CellLayout)v;
				view.clearAnimation();
				cur.removeItemView(view);
				
				// If the current page now has room and the next screen lies after it, the next
				// screen's first item moves back here before the dragged view is added there.
				if( !cur.isFull() && nextIndex > folder.indexOfScreen(cur) ){
					if (nxt.getItemCount() > 0) {
						View newFirstV = nxt.getChildAtCell(0);
						nxt.removeItemView(newFirstV);
						cur.addItemView(newFirstV, -1, false);
					}
				}
				
				cur.requestCellLayout();
				
				// The view is appended at the next screen's child count, capped at the last cell:
				// with 12 cells and 12 children the index is 11.
				int cs = nxt.getChildCount();
				index = cs;
				if( cs >= nxt.cellCount )
					index = nxt.cellCount - 1;
				nxt.addItemView(view, index, true);
				nxt.requestCellLayout();
				return true;
			}
		}
		// Reached when there is no next screen index or the screen there is not a CellLayout.
		throw new RuntimeException("NextScreen is not exsit!!!");
	}
}
