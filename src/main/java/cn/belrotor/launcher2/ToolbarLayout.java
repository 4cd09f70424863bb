/*
 * Lays out a row of toolbar cells at the bottom of its area, with the column gap and left offset
 * computed to center it. It paints a bottom tile bitmap, scaled to the layout width, under the
 * cells, both in normal drawing and in drawWithOffset, which TaskView uses. When
 * LauncherConfig.isPad is set, cellCount follows the child count, so the row grows and shrinks as
 * icons are added, removed or dragged in. Dragging reorders icons within the toolbar, pulls icons
 * in from another layout while there is room, or, over the middle of a folder, starts a folder
 * hover.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.TranslateAnimation;

import cn.belrotor.launcher2.util.Logger;

public class ToolbarLayout extends CellLayout {
	/**
	 * Static, so all instances share it; each constructor reloads it, and drawBottomTile may
	 * replace it with a scaled copy.
	 */
	private static Bitmap bottomBitmap;

	private int sideMargin;
	private int cellSpacing;
	/**
	 * Width of bottomBitmap as this instance last saw it, compared with the measured width to
	 * decide whether to rescale.
	 */
	private int bitmapWidth;
    
    public ToolbarLayout(Context context, IconMetrics config) {
        super(context, Launcher.toolbarColumns * Launcher.toolbarRows, Launcher.toolbarColumns, Launcher.toolbarRows, config);
        
        // bottom tile
        LauncherApplication application = (LauncherApplication) context.getApplicationContext();
    	bottomBitmap = application.getBitmap(19, null);
    	bitmapWidth = bottomBitmap.getWidth();
    	
    	LauncherConfig.getInstance(context);
    }
    
    /**
     * Rescales the tile to the measured width and half the cell height whenever the widths differ,
     * then draws it flush with the bottom. Nothing is drawn until measuring gives a positive
     * width.
     */
    private void drawBottomTile(Canvas canvas) {
        int width = getMeasuredWidth();
        
		if(width > 0) {
			if(width != bitmapWidth) {
				bottomBitmap = Bitmap.createScaledBitmap(bottomBitmap, width, cellHeight / 2, true);
            	bitmapWidth = bottomBitmap.getWidth();
			}	            
			
			canvas.drawBitmap(bottomBitmap, 0, getMeasuredHeight() - bottomBitmap.getHeight(), null);
		}
    }

	@Override
	public void drawWithOffset(Canvas c, int xOffset) {
		drawBottomTile(c);
		super.drawWithOffset(c, xOffset);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		drawBottomTile(canvas);
		super.dispatchDraw(canvas);
	}

    /**
     * cellSpacing and sideMargin are read from the metrics for computeSpacing. The grid is reset
     * to toolbarColumns times toolbarRows cells and positioned before any relayout.
     */
    @Override
	void setConfig(IconMetrics config) {
    	cellSpacing = config.paddingRight;
    	sideMargin = config.marginLeft;
    	
    	super.setConfig(config);

        setCellMetrics(Launcher.toolbarColumns * Launcher.toolbarRows, Launcher.toolbarColumns, Launcher.toolbarRows);
    	
        updateLayoutPosition();

        if (!layoutLocked) {
        	updateLayout();
        }
    }

	/**
	 * With more than four cells, the gap is the width left after both side margins and all cells,
	 * split over the spaces between them; otherwise cellSpacing is used. The row is then centered:
	 * width 480, five cells 64 wide and margin 16 give gap 32, pitch 96 and left offset 16.
	 * Returns true only if the gap, column width or offset changed, in which case columnWidth
	 * shifts by the change in gap.
	 */
	@Override
	protected boolean computeSpacing(int w, int h) {
		int xSpace = w;
		
		int columns = getCellCount();
		int mXDensity = cellSpacing;
		
		if(columns > 4) {
			mXDensity = (xSpace - sideMargin - sideMargin - cellWidth * columns) / (columns - 1);
		}
		
		
		int iconWidth = mXDensity + cellWidth;
		int shortSpan =  (xSpace - columns * iconWidth + iconWidth - cellWidth) / 2;
		
        boolean isReLayoutNeeded;
        if (mXDensity == horizontalGap &&
            iconWidth == columnWidth && shortSpan == this.leftOffset) {
            isReLayoutNeeded = false;
        } else {
            columnWidth -= (horizontalGap - mXDensity);
            horizontalGap = mXDensity;
            
            this.leftOffset = shortSpan;

            isReLayoutNeeded = true;
        }

        return isReLayoutNeeded;
	}
	
	/**
	 * Centers span cells from the current columnWidth and puts the row at the bottom, 5 px higher
	 * on a pad. For example, width 480, four cells, column 84 and cell 64 give a left offset of
	 * 82.
	 */
	void updateLayoutPosition() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int span = getCellCount();
        int x = (width - columnWidth * span  + columnWidth - cellWidth) / 2;
        leftOffset = x;
        
        if(LauncherConfig.isPad) {
        	topOffset = (height - cellHeight) / 1 - 5;	
        } else {
        	topOffset = (height - cellHeight) / 1;
        }        
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        updateLayoutPosition();
        
        if (!layoutLocked) {
        	updateLayout();
        }
    }

	/**
	 * On a pad the cell count shrinks with the children before the row is centered again.
	 */
	@Override
	public boolean removeItemView(View child) {
		if(super.removeItemView(child)) {
			if(LauncherConfig.isPad) {
				cellCount = getChildCount();
			}
			updateLayoutPosition();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * On a pad the cell count grows with the children before the row is centered again.
	 */
	@Override
	void addItemView(View child, int index, boolean animate) {
		super.addItemView(child, index, animate);
		if(LauncherConfig.isPad) {
			cellCount = getChildCount();
		}
		updateLayoutPosition();
	}

	@Override
	public void estimateCellSize(View source, int[] estimatedCellSize) {
		super.estimateCellSize(source, estimatedCellSize);
	}

	@Override
	public Rect computeDropRect(DropTarget dragTo, View dragView,
			int dragViewBoundsLeft, int dragViewBoundsTop,
			boolean findNearestVacantCell) {
		return super.computeDropRect(dragTo, dragView, dragViewBoundsLeft, dragViewBoundsTop, findNearestVacantCell);
	}

	@Override
	public void onDrop(DropTarget source, int x, int y, View dragView,
			Object dragInfo) {
		Logger.warn("LAUNCHER", "ToolbarLayout.onDrop.");
		super.onDrop(source, x, y, dragView, dragInfo);
	}

	@Override
	public void onDragOver(DropTarget source, int x, int y, View dragView,
			Object dragInfo) {
	}

	/**
	 * source is the layout the icon is dragged from. A point past the last cell maps to the last
	 * cell, and hovering over the icon's own cell does nothing. A non-folder over the middle of a
	 * folder starts a folder hover and returns true, unless the folder is at maxCount or flagged.
	 * Otherwise a drag within this layout reorders the icons and returns false, and a drag from
	 * another layout moves the view in while there is room and returns true.
	 */
	@Override
	public boolean onDragOver(DropTarget source, int x, int y, View dragView,
			Object dragInfo, int xOffset) {
		CellLayout target = (CellLayout)source;
		if(target == null) {
			return false;
		}
		
		//get drag object cell index
		int dragIndex = target.indexOfItem(dragView);
		//get current cell index
		int cellIndex = pointToCellIndex(x, y);
		Logger.info("LAUNCHER", "ToolbarLayout.onDragOver at (" + x  + ", " + y + ")." );
		if(-1 == dragIndex) {
			Logger.error("lnx", "onDragOver: the dragView is not in CellLayout!");
			return false;
		}

		if(cellIndex == getCellCount()) {
			cellIndex = getCellCount() - 1;
		}
		
		if(dragIndex == cellIndex && this == target) {
			return false;
		}
		
		final BubbleTextView view = (BubbleTextView) getChildAtCell(cellIndex);
		if (view != null) {
			 tempRect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		}
		
		if(view != null){
			if(!(dragView.getTag() instanceof FolderInfo) && view.getTag() instanceof FolderInfo ){
				float bubbleAreaWidth = tempRect.width() / 4.0f;
				float bubbleAreaHeight = tempRect.height() / 2.0f;
				int dropx = x;
				int dropy = y;

				// The cell's rectangle is checked against a central area a quarter of its width
				// and half its height.
				boolean inBubble = HitTestUtils.isCenterWithin(tempRect, dropx, dropy,
		    			(int)bubbleAreaWidth, (int)bubbleAreaHeight);
				if (inBubble) {
					if (view.getTag() instanceof FolderInfo) {
						FolderInfo fi = (FolderInfo) view.getTag();
						if (fi.size() >= FolderInfo.maxCount || fi.isFlagFour()) {
							return false;
						}
					}

					if (!view.isFolderHoverReady()) {	//not framed yet
						 view.startFolderHover();
						 DragController.getInstance().updateDragImage(((BubbleTextView) dragView).getDragIcon().getBitmap());
						 hoverTarget = view;
						 // dragInfo is cast to Point here and gives the hover point.
						 setHoverPoint(((Point) dragInfo).x, ((Point) dragInfo).y);
					}
					return true;
				}
			}
		}
		
		if (this == target) {
			moveItem(dragIndex, cellIndex);
			requestCellLayout();
			Logger.info("LAUNCHER", "simple postion swap.");
			return false;
		}
		
		if (!isFull()) {
			moveViewFrom(target, dragView, prepareInsertCell(x, y));
			return true;
		}
		   		
		return false;
	}

	/**
	 * On a pad the cell count goes up first, so the spacing is recomputed for one more cell before
	 * the drop point is mapped to an index.
	 */
	private int prepareInsertCell(int x, int y) {
		if (LauncherConfig.isPad) {
			cellCount++;
		}
		computeSpacing(getMeasuredWidth(), getMeasuredHeight());
		return pointToCellIndex(x, y);
	}
	
	@Override
	public void onDragEnter(DropTarget source, int x, int y, View dragView,
			Object dragInfo) {
		super.onDragEnter(source, x, y, dragView, dragInfo);
	}

	@Override
	public void onDragExit(DropTarget source, int x, int y, View dragView,
			Object dragInfo) {
		super.onDragExit(source, x, y, dragView, dragInfo);
	}
    
    /**
     * The distance is the layout's top plus its height: showing slides from that offset to 0, and
     * hiding does the reverse. For example, top 700 and height 100 give a move of 800 px.
     */
    @Override
	void animateVisibility() {
    	float fromYDelta = getTop() + getMeasuredHeight();
        float toYDelta = 0;
        
        if (!showing) {
            toYDelta = fromYDelta;
            fromYDelta = 0;
        }

        TranslateAnimation anim = new TranslateAnimation( 0, 0, fromYDelta, toYDelta );
        anim.setDuration( getAnimationDuration() );
        
		startAnimation(anim);
    }
}
