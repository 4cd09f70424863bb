/*
 * Folder model that owns the list of its item infos, keeps it sorted by position, and paints
 * folder images from the items' cached icons. Adding and removing items changes the list under a
 * lock on the list and marks the cached preview stale, which also invalidates the folder's entry
 * in IconCache. It also notifies a listener that the application supplies and that is held only
 * weakly. Position changes set needsSave, so that saveIfNeeded writes every item back through
 * LauncherModel. maxCount and the preview dimensions are static and shared by every folder.
 * setIcon must run before a preview is built, since buildPreview reads the base bitmap's config
 * and copies it.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import cn.belrotor.launcher2.cache.IconCache;

/**
 * Represents a folder containing shortcuts or apps.
 */
public class FolderInfo extends ItemInfo {
    /**
     * Takes the folder page count; maxCount and the per-page share used in addAndPlace are both
     * derived from it.
     */
    public static final int CELL_SIZE = Launcher.folderPageCount;

    // number of container ids tried when looking for a free one
    private static final int MAX_SLOTS = 4 + CELL_SIZE * 16;
    /**
     * Shared by all folders and recomputed by each constructor as columns times page rows times
     * pages, e.g. 4 × 3 × 2 = 24.
     */
    public static int maxCount = CELL_SIZE * 12;
    
    // state bits 1, 2 and 4
    private int flags;
    
    /** 
     * Set when item positions changed and have to be written back.
     */
    private boolean needsSave = false;
    
    /**
     * Bitmap used to build the preview.
     */
    private Bitmap baseBitmap;
    
    /**
     * Set when the contents changed and the cached preview has to be rebuilt.
     */
    private boolean previewStale = false;

    /**
     * The apps and shortcuts
     */
    protected ArrayList contents = new ArrayList();
    
    /**
     * Held weakly, so get() can yield null once the listener is gone; getListener covers that
     * case.
     */
    private WeakReference listenerRef;
    
    public FolderInfo(Intent intent) {
        super(intent);
        
        isFolder = true;
        
        maxCount = Launcher.folderCellCountX * Launcher.folderPageRows * CELL_SIZE;
        
        IconCache iconCache = IconCache.getInstance(null);
        // The folder's own id is the lowest container id not already used by a folder item known
        // to IconCache.
        this.container = this.findFreeSlot(iconCache.getFolderItems());
        
        LauncherApplication app = iconCache.getApplication();
        listenerRef = new WeakReference((app.getFolderItemListener()));
        
        this.rank = 50;
        this.previewCache = null;
    }
    
    public FolderInfo(ContentValues values) {
        super(values);
        
        isFolder = true;
        
        maxCount = Launcher.folderCellCountX * Launcher.folderPageRows * CELL_SIZE;

        IconCache iconCache = IconCache.getInstance(null);
        LauncherApplication app = iconCache.getApplication();
        listenerRef = new WeakReference((app.getFolderItemListener()));
        
        this.rank = 50;
        this.previewCache = null;
    }
    
    private int openIndex = 0;
    public void setOpenIndex(int index){
    	openIndex = index;
    }
    public int getOpenIndex(){
    	return this.openIndex;
    }
    
    /**
     * The folder counts as full once its size reaches maxCount.
     */
    public boolean isFull() {
        return maxCount <= contents.size();
    }

    public boolean isEmpty2() {
        return contents.size() == 0;
    }
    
    public boolean add(AtomItemInfo item) {
        // Only items already pointing at this folder's id are accepted; their positions are left
        // as they are.
        if (item.container != this.container) {
        	return false;
        }
    	
    	if (isFull()) {
    		return false;
    	}
    	
        synchronized (contents) {
        	contents.add(item);
        }
        
        setPreviewStale(true);
        
        final FolderItemListener listener = getListener();
        if (listener != null) {
            listener.onItemAdded(item, this);
        }
        return true;
    }
    
    public boolean addAndPlace(AtomItemInfo item){
    	if (isFull()) {
    		return false;
    	}
    	
    	int count = size();
        // Positions follow the count. Per-page capacity is maxCount divided by the page count,
        // screen is the count divided by it, and cellX is the remainder. With 24 and 2 pages, the
        // item added at count 12 lands on screen 1, cellX 0.
        int nextRank = maxCount / CELL_SIZE;
        int row = count / nextRank;
        int col = count % nextRank;

        item.screen = row;
        item.cellX = col;
        // The item is claimed for this folder here, whereas add requires this beforehand.
        item.container = this.container;
        synchronized (contents) {
        	contents.add(item);
        }
        setPreviewStale(true);
        
        final FolderItemListener listener = getListener();
        if (listener != null) {
            listener.onItemAdded(item, this);
        }
        return true;
    }
    
    public void remove(AtomItemInfo item) {
    	if (item != null) {
    		// needsSave is set so the next save writes all remaining positions; the removed item's
    		// container becomes -100 before it leaves the list.
    		needsSave = true;
    		item.setContainer(-100L);
            synchronized (contents) {
            	contents.remove(item);
            }
            setPreviewStale(true);
            
            final FolderItemListener listener = getListener();
            if (listener != null) {
                listener.onItemRemoved(item, this);
            }
    	}
    }    
    
    public void removeAll(ArrayList list){
    	// A null list is ignored. Every listed item gets the container -100, all are removed in
    	// one locked step, and then the listener hears once per listed item.
    	if( list != null )
    	{
    		needsSave = true;
    		final int es=list.size();
    		AtomItemInfo item;
    		for(int i=0;i<es;i++)
    		{
    			item = (AtomItemInfo)list.get(i);
    			item.setContainer(-100L);
    		}
            synchronized (contents) {
            	contents.removeAll(list);
            }
            setPreviewStale(true);
            
            final FolderItemListener listener = getListener();
            if (listener != null) {
            	for(int i=0;i<es;i++)
        		{
            		item = (AtomItemInfo)list.get(i);
            		listener.onItemRemoved(item, this);
            	}
            }
    	}
    }
    
    /**
     * Each item is deleted through IconCache under the lock before the list is cleared; no
     * listener is called and needsSave is left as it is.
     */
    public void clearAndDelete() {
        IconCache iconCache = IconCache.getInstance(null);
        
        synchronized (contents) {
	        for (Object item : contents) {
	        	iconCache.deleteItem((AtomItemInfo) item);
	        }
	        contents.clear();
        }
        setPreviewStale(true);
    }

    /**
     * After the contents changed: recounts the items' states and saves moved positions.
     */
    public void notifyItemsChanged() {
        updateCount();
        saveIfNeeded();
    }

    /**
     * The folder's extra state becomes the sum over its items, e.g. items with 1, 0 and 2 give 3.
     */
    public void updateCount(){
    	final ArrayList<AtomItemInfo> list = getSortedContents();
		int c = 0;
		for( AtomItemInfo ai : list )
		{
			c += ai.getExtraState();
		}
		setExtraState(c);
    }
	/**
	 * One pass looks for the first neighbouring pair not in strictly increasing position, and only
	 * then is the whole list sorted. An ordered list costs a single scan, and equal positions also
	 * trigger a sort.
	 */
	private void sortContents(ArrayList list) {
		final int es = list.size();
		boolean sorted = false;
		
		AtomItemInfo last = null;
		AtomItemInfo item;
		for (int i = 0; i < es; i++ ) {
			item = (AtomItemInfo) list.get(i);
			if (last != null) {
				if (ItemInfo.compareByPosition(last, item) >= 0) {
					sorted = true;
					break;
				}
				
			}
			last = item;
		}

		if (sorted) {
			Collections.sort(list, ItemInfo.POSITION_COMPARATOR);
		}
	}
	   
    /**
     * Returns the folder's own list, not a copy, so changes made by the caller alter the folder.
     */
    public ArrayList getSortedContents() {
		synchronized (contents) {
			sortContents(contents);
		}
		return contents;
    }
    
    public AtomItemInfo getItem(int index) {
    	// The index is checked against the size before sorting; sorting does not change the size.
    	if (index < 0 || index >= contents.size()) {
    		return null;
    	}
    	synchronized (contents) {
    		sortContents(contents);
    	}
    	return (AtomItemInfo) contents.get(index);
    }
    
    /**
     * One list shared by all folders and cleared at the start of each reorder.
     */
    private static final ArrayList scratchList = new ArrayList();

    public void reorder(ItemsLoadedCallback callback) {
    	scratchList.clear();
    	SortableItem item;
    	
    	for (int i = 0; i < contents.size(); i++) {
        	scratchList.add((SortableItem) contents.get(i));
    	}
    	
    	// The callback receives the items and may reorder this list; the loop below reads the new
    	// order from it.
    	callback.onItemsLoaded(scratchList);

        for (int i = 0; i < scratchList.size(); i++) {
        	item = (SortableItem) scratchList.get(i);
        	Object o;
        	AtomItemInfo c;
        	for (int j = 0; j < contents.size(); j ++) {
        		o = contents.get(j);
            	c = (AtomItemInfo) o;
        		// Matching uses equals. The item's cellX becomes its new index, and a changed
        		// index marks the folder for saving, e.g. an item found at 3 and moved to 0 gets
        		// cellX 0. Screen is not touched.
        		if (item.equals(c)) {
        			c.cellX = i;
        			if (i != j) {
        				needsSave = true;
        			}
        			break;
        		}
        	}
        }
        
        saveIfNeeded();
    }

    public int size() {
        return contents.size();
    }
    
    public void setIcon(Bitmap b) {
    	baseBitmap = b;
    	// b must not be null; the preview size taken from it is static, so it applies to every
    	// folder's previews.
    	previewWidth = baseBitmap.getWidth();
    	previewHeight = baseBitmap.getHeight();
    }
    
    public Bitmap getIcon() {
    	return baseBitmap;
    }
    
    @Override
    public Bitmap getIconBitmap(LauncherApplication app, IconCache iconCache) {
        // Type 1 is rebuilt on every call, while getPreview and getLargePreview can reuse the
        // cache.
        return buildPreview(1);
    }
    
    public Bitmap getPreview() {
    	return buildPreview(2);
    }
    
    public Bitmap getLargePreview() {
    	return buildPreview(4);
    }
    
    public void setNeedsSave(boolean needsSave) {
    	this.needsSave = needsSave;
    }
    
    public void saveIfNeeded() {
        // Any moved item causes every item to be written, after which the flag is cleared.
        if (needsSave) {
            for (int i = 0; i < contents.size(); i++) {
                LauncherModel.updateItemInDatabase((AtomItemInfo) contents.get(i));
            }
            needsSave = false;
        }
    }
    
    @Override
	void writeToValuesAt(ContentValues values, long container, int screen, int cellX) {
		super.writeToValuesAt(values, container, screen, cellX);
	}
    
    public static FolderInfo createFolder(Launcher launcher, AtomItemInfo item, String name) {
    	LauncherModel model = launcher.getModel();
    	WorkspaceContextInfo info = new WorkspaceContextInfo();
    	info.pageIndex = item.screen;
    	info.cellX = item.cellX;
    	
    	Intent mark = new Intent();
    	// The marker intent names this class in an extra and travels inside the shortcut intent
    	// together with the folder name.
    	mark.putExtra("mobi.ralvoto.launcher.shortcut", FolderInfo.class.getName());
    	
    	Intent intent = new Intent();
    	intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mark);
    	intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
    	// The model places the new folder at the item's screen and cellX, and the item then
    	// becomes its first entry at screen 0, cellX 0.
    	FolderInfo folder = model.addFolder(launcher, intent, info);
    	folder.setInstallTime(new Date().getTime());
    	folder.addAndPlace(item);
    	
    	return folder;
    }
    
  	public void setFlagOne() {
  		flags = flags | 1;
  	}

  	public boolean isFlagOne() {
  		// Each test masks a single bit, so the three bits are independent.
  		return (flags & 0x01) == 1;
  	}

  	public void clearFlagOne() {
  		flags = flags & (~1);
  	}

  	public boolean isFlagTwo() {
  		return (flags & 0x02) == 2;
  	}

  	public void setFlagFour() {
  		flags = flags | 4;
  	}

  	public boolean isFlagFour() {
  		return (flags & 0x04) == 4;
  	}
  	
  	@Override
  	public int getRank() {
		// Integer average of the items' ranks, truncated: ranks 10, 20 and 25 give 55 / 3 = 18. An
		// empty folder gives 0.
		int average = 0;
		for (final Object o : contents) {
			AtomItemInfo item = (AtomItemInfo) o;
			average += item.getRank();
		}
		return size() > 0 ? average / size() : 0;
  	}
  	
  	@Override
  	public double getAverageWeight(Context context) {
  		// Same averaging over the items' weights in double precision, 0 when empty.
  		double average = 0;
  		for (final Object o : contents) {
  			AtomItemInfo item = (AtomItemInfo) o;
  			final double weight = item.getAverageWeight(context);
  			average += weight;
  		}
  		return size() > 0 ? average / size() : 0;
  	}
  	
  	/**
     * Returns the lowest container id not used by any of the given items,
     * or 0 when none is free.
     */
    private int findFreeSlot(final ArrayList containers) {
    	if (containers == null) {
    		return 0;
    	}
    	
    	// Each candidate id from 0 up to MAX_SLOTS - 1 is checked against every item, and the
    	// first with no match is returned, e.g. ids 0, 1 and 3 in use give 2.
    	for (int j = 0; j < MAX_SLOTS; j ++) {
    		ItemInfo info;
    		final int containerSize = containers.size();
    		int i = 0;
    		for (; i < containerSize; i ++) {
    			info = (ItemInfo) containers.get(i);
    			if (info.container == j) {
    				break;
    			}
    		}
    		if (i >= containerSize) {
    			return j;
    		}
    	}
        return 0;
    }
    
    /**
     * Returns the callback listener. 
     */
    private FolderItemListener getListener() {
        // null when no listener was set or the referenced one has been collected.
        if (listenerRef != null) {
            return (FolderItemListener) listenerRef.get();
        }
        return null;
    }
    
    @Override
    public void loadFromCursor(LauncherApplication app, Cursor c, ContentValues cv) {
        super.loadFromCursor(app, c, cv);
    }
    
    @Override
    public void setMarked(boolean isMarked) {
        
    }

    /** 
     * Returns true when the item is at one of the positions 0 to 12.
     */
    public boolean contains(AtomItemInfo item) {
		sortContents(contents);

		final int pos = contents.indexOf(item);

		// The list is sorted first so the index reflects position order.
		return pos >= 0 && pos <= 12;
    }

    /**
     * Last built preview bitmap.
     */
    private Bitmap previewCache;
    /**
     * Type of the cached preview.
     */
    private int lastPreviewType;
    /**
     * Shared by every folder's preview drawing.
     */
    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Width of the base icon bitmap.
     */
    private static int previewWidth = 70;
    /**
     * Height of the base icon bitmap.
     */
    private static int previewHeight = 70;
    
    /**
     * Builds the folder image. Type 1 is the icon, 2 the preview and 4 the large preview.
     */
    public Bitmap buildPreview(final int type) {
		synchronized (contents) {
			sortContents(contents);

			final int size = contents.size();

			int offset;
			// From 9 items up, last is the size, or 11 when the size is 12 or more. (last - 6) / 3
			// is 1 in each case, so the large preview starts at the fourth item (offset 3).
			if (type == 4 && size >= 9) {
				int last = size >= 12 ? 11 : size;
				offset = (last - 6) / 3 * 3;
			} else {
				offset = 0;
			}

			// The cache is reused only for the same non-icon type with no change since it was
			// built; the icon type is rebuilt on each call.
			if (type != 1 && previewCache != null && type == lastPreviewType
					&& !previewStale) {
                return previewCache;
            }

			final int w = previewWidth;
			final int h = previewHeight;
			// Gaps are a sixteenth of the size, at least 3 px, and the three item columns share
			// what is left: for 70 px, the gap is 4 and the item (70 - 24) / 3 = 15.
			int cellWidth = w / 16;
			int cellHeight = h / 16;
			if (cellWidth < 3) {
				cellWidth = 3;
			}
			if (cellHeight < 3) {
				cellHeight = 3;
			}
			int itemWidth = (w - cellWidth * 6) / 3;
			int itemHeight = (h - cellHeight * 6) / 3;

			Bitmap.Config config = baseBitmap.getConfig();
			if (config == null) {
				// baseBitmap must already be set; a null config falls back to ARGB_8888.
				config = Bitmap.Config.ARGB_8888;
			}

			// The previous cache is recycled unless it was an icon-type bitmap.
			if (previewCache != null && lastPreviewType != 1) {
				previewCache.recycle();
				previewCache = null;
			}

			int numItemsInPreview;
			int yOffset;
			Bitmap bitmap;
			if (type == 2) {
				// Type 2 gets a blank bitmap with room for 12 items, its rows starting at the top:
				// 70 - 16 + 4 + 15 = 73 px high for the numbers above. Other types copy the base
				// bitmap and draw 9 items starting two gaps down.
				bitmap = Bitmap.createBitmap(w, h - cellHeight * 4 + cellHeight + itemHeight, config);
				numItemsInPreview = 12;
				yOffset = 0;
			} else {
				bitmap = baseBitmap.copy(config, true);
				numItemsInPreview = 9;
				yOffset = 2;
			}
			previewCache = bitmap;
			lastPreviewType = type;

			if (bitmap == null) {
				return null;
			}

			Rect oldBounds = new Rect();
			Rect newBounds = new Rect();
			Canvas canvas = new Canvas(bitmap);
			final IconCache iconCache = IconCache.getInstance(null);

			ListenableBitmapDrawable ld;
			// Draws items from offset onward until the list ends or the type's item limit is
			// reached.
			for (int i = 0; offset + i < size && i < numItemsInPreview; i ++) {
				ld = iconCache.getDrawable((AtomItemInfo) contents.get(offset + i));
				if( ld != null )
				{
					// The drawable is locked while its bitmap is read and unlocked on both
					// branches.
					IconCache.setLocked(ld, true);
					final Bitmap b = ld.getBitmap();
					if (b != null && !b.isRecycled()) {
						// The source rectangle trims one pixel from each edge of the icon.
						oldBounds.set(1, 1, b.getWidth() - 1, b.getHeight() - 1);

						// Column is i % 3 and row is i / 3, each shifted by gaps. With gap 4 and
						// item 15, i = 4 lands at x = 3 × 4 + 15 = 27 and, two gaps down, y = 3 ×
						// 4 + 15 = 27.
						int x = (i % 3 + 2) * cellWidth + (i % 3) * itemWidth;
						int y = (i / 3 + yOffset) * cellHeight + (i / 3) * itemHeight;

						newBounds.set(x, y, x + itemWidth, y + itemHeight);
						canvas.drawBitmap(b, oldBounds, newBounds, paint);

						IconCache.setLocked(ld, false);
					} else {
						IconCache.setLocked(ld, false);
					}
				}
			}
        	
	        if (type != 1) {
	        	// Only preview types clear the stale flag, so building the icon leaves a pending
	        	// preview rebuild in place.
	        	setPreviewStale(false);
	        }
		}

        return previewCache;
    }
    
    /**
     * Returns the top-left position of a preview item inside the folder icon.
     */
    public static int[] getCellPosition(final int i) {
    	final int[] res = new int[2];
		// Same gap and item sizes as buildPreview, with rows two gaps down as for the icon and
		// large preview.
		int cellWidth = previewWidth / 4 / 4;
		int cellHeight = previewHeight / 4 / 4;

		if (cellWidth < 3) {
			cellWidth = 3;
		}
		if (cellHeight < 3) {
			cellHeight = 3;
		}

		int itemWidth = (previewWidth - cellWidth * 6) / 3;
		int itemHeight = (previewHeight - cellHeight * 6) / 3;
		
		int i_real = i;
		// Indices from 9 map onto the last row: 9 to 6, 10 to 7, 11 to 8.
		if (i_real >= 9) {
			i_real = 6 + (i_real % 3);
		}

		int x = (i_real % 3 + 2) * cellWidth + (i_real % 3) * itemWidth;
		int y = (i_real / 3 + 2) * cellHeight + (i_real / 3) * itemHeight;
		res[0] = x;
		res[1] = y;

		return res;
    }
    
    public static Rect getPreviewBounds(final float ratio) {
    	final Rect res = new Rect();
    	
		int cellHeight = previewHeight / 4 / 4;
		if (cellHeight < 3) {
			cellHeight = 3;
		}
		final int h = previewHeight;
		// The offset is one gap plus one item height, scaled by ratio: for 70 px and ratio 0.5, 19
		// × 0.5 gives 9 and the rectangle is (0, 9, 70, 63).
		final int titleHeight = cellHeight + (h - cellHeight * 6) / 3;
		final int offsetY = (int)(titleHeight * ratio);
		res.set(0, offsetY, previewWidth, previewHeight - cellHeight * 4 + offsetY);
		return res;
    }
    
    public void setPreviewStale(boolean stale) {
    	// Acts only on a change; turning stale invalidates this folder in IconCache once, until a
    	// preview build clears the flag.
    	if (previewStale != stale) {
	    	previewStale = stale;
	    	if (previewStale) {
	        	IconCache.getInstance(null).invalidate((ItemInfo) this);
	    	}
    	}
    }
}
