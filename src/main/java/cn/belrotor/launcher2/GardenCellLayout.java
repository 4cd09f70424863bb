/*
 * Grid of cells for one garden screen, held in a GardenView that decides drop acceptance and
 * paging and owns item removal. It keeps at most one view pushed out by an overflowing insertion
 * and puts it back when a removal frees a cell. When a drop ends, that view goes to the screen
 * after the target. Dragging in from another layout is refused while this grid is full, and a drop
 * more than half the view's size above or below removes the item through GardenView. Moving to the
 * next screen only appends the view there, and screens are refreshed after each drop whose view is
 * found in the target.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import cn.belrotor.launcher2.garden.GardenView;
import cn.belrotor.launcher2.util.Logger;

public class GardenCellLayout extends CellLayout {
	/**
	 * Runs at class initialisation and also sets Launcher.gardenCellCountX to gardenColumnCount,
	 * so the metrics constructor below sizes its grid by that column count.
	 */
	public static int cellSize = Launcher.gardenCellCountX = Launcher.gardenColumnCount;
    // view pushed out of this layout when it was full, placed on the next screen after the drop
    private View pendingView = null;
    
	public GardenCellLayout(Context context) {
		// Builds the layout with CellLayout's own defaults and does not call resetGrid.
		super(context);
		
	}

	public GardenCellLayout(Context context, IconMetrics im) {
		super(context, Launcher.gardenCellCountX * Launcher.gardenCellCountY, Launcher.gardenCellCountX, Launcher.gardenCellCountY, im);
        resetGrid(0, 0);
	}
	
	@Override
	public void setConfig(IconMetrics im) {
		super.setConfig(im);
		updateLayout();
	}

    @Override
    public void addItemView(View child, int index, boolean removeFromParent) {
    	// A non-null result is the view displaced from a full grid; a second one arriving while
    	// the first waits throws.
    	View v = super.insertViewInCell(child, index, removeFromParent);
    	if (v != null) {
    		if (pendingView != null) {
    			throw new RuntimeException("overflow!! GardenCellLayout");
    		}
    		pendingView = v;
    	}
    }

    @Override
    public boolean removeItemView(View view) {
    	boolean result = false;
    	
    	if (view == pendingView) {
    		pendingView = null;
    		result = true;
    	} else {
    		result = super.removeItemView(view);
    		// After a real removal frees a cell, the waiting view is re-added with index -1, the
    		// field being cleared first.
    		if (pendingView != null) {
    			View addView = pendingView;
    			pendingView = null;
    			super.addItemView(addView, -1);
    		}
    	}
    	
    	return result;
    }
    
    @Override
    public boolean onDragOver(DropTarget target, int x, int y, View dragView,
            Object dragInfo, int position) {
    	if (target == null) {
    		return false;
    	}
    	
    	// x is pulled 2 px inside the edges. y is left as is, so a point outside the rows yields
    	// an out-of-range index and false.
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
        
        Logger.debug("Garden.GardenCellLayout", "DragOver append at (" + x + ", " + y + ")"
        		+ ", dragView width = " + dragView.getWidth());
        
		if (fromIndex == toIndex && this == target) {
			return false;
		}
		
		// Within this grid the items swap and false is returned. From another layout the view
		// moves here, unless the grid is full, and true is returned.
		if (this == target) {
			moveItem(fromIndex, toIndex);
			requestCellLayout();
			Logger.info("Garden.GardenCellLayout", "simple postion swap.");
		} else {
			if (this.isFull()) {
				return false;
			}
			moveViewFrom(container, dragView, toIndex);
			return true;
		}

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
        
        GardenView launcher = (GardenView)getParent();
        
        int width = dragView.getWidth();
        int height = dragView.getHeight();
        boolean outside = false;
        // The top test uses half the width and the bottom test half the height: with width 60,
        // height 80 and a 400 px grid, y below -30 or above 440 counts as outside.
        if (y + width / 2 < 0 || y - this.getHeight() - height / 2 > 0) {
        	outside = true;
        } else {
        	outside = false;
        }
       
        if (outside) {
	        // The view leaves this grid first, then its tag, cast to AtomItemInfo, is removed
	        // through GardenView.
	        removeItemView(dragView);
	        requestCellLayout();
	        ((GardenView) getParent()).removeItem((AtomItemInfo) dragView.getTag());
        } else {
	        // the drop cause a position-change.
	        super.onDrop(target, x, y, dragView, dragInfo);
			// The displaced view is shown and goes to the screen after the target.
			if (pendingView != null) {
				View v = pendingView;
				pendingView = null;
				v.setVisibility(View.VISIBLE);
				launcher.addViewToScreen(v, launcher.indexOfScreen((CellLayout) target) + 1);
			}
        }
        
        launcher.refreshScreens();
    }
    
    @Override
    public void onDragExit(DropTarget target, int x, int y, View dragView,
    		Object dragInfo) {
    	super.onDragExit(target, x, y, dragView, dragInfo);
    }
    
    @Override
    public void onDragLeave(DropTarget target, int x, int y, View dragView,
    		Object dragInfo) {
    	super.onDragLeave(target, x, y, dragView, dragInfo);
    }
    
    @Override
	public boolean acceptDrop(DropTarget target, View view, int index) {
    	GardenView launcher = (GardenView) getParent();
    	return launcher.canAcceptDrop();
    }

	@Override
    protected boolean resetGrid(int x, int y) {
		// Columns come from gardenColumnCount and rows from gardenCellCountY in both orientations,
		// and false is returned.
		if (Launcher.isLandscape()) {
			columnCount = Launcher.gardenColumnCount;
			rowCount = Launcher.gardenCellCountY;
		} else {
			columnCount = Launcher.gardenColumnCount;
			rowCount = Launcher.gardenCellCountY;
		}
		return false;
	}

	@Override
	public boolean moveToNextScreen(DropTarget target, View view, int index)
	{
		GardenView launcher =(GardenView)getParent();
		// The GardenView must allow the move; no item is pulled back from the next screen, unlike
		// on the folder page.
		if( !launcher.canMoveToNextScreen(this, index) )
		{
			return false;
		}
		final int nextIndex =launcher.getNextScreenIndex();
		if( nextIndex >= 0 )
		{
			View v = launcher.getScreenView(nextIndex);
			if( (v instanceof CellLayout) )
			{	
				CellLayout cur = (CellLayout)target;
				CellLayout nxt = (CellLayout)v;
				view.clearAnimation();
				cur.removeItemView(view);
				
				cur.requestCellLayout();
				
				int cs = nxt.getChildCount();
				// Appends at the next screen's child count, capped at its last cell: 12 cells and
				// 12 children give 11.
				index = cs;
				if( cs >= nxt.cellCount )
					index = nxt.cellCount - 1;
				nxt.addItemView(view, index, true);
				nxt.requestCellLayout();
				return true;
			}
		}
		// Reached when there is no next screen index or the view there is not a CellLayout.
		throw new RuntimeException("NextScreen is not exsit!!!");
	}

}
