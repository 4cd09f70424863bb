/*
 * Holds the common state of a launcher item: its place (container, screen, cellX, cellY), title
 * and optional custom title, intent, rank and flag bits. It moves that state between ContentValues
 * rows, Parcels and position comparisons. The ContentValues constructor and writeToValuesAt handle
 * database columns, and writeToParcel and readFromParcel handle the parcel form. Several getters
 * return fixed values here, such as item type 0, no icon and weight -1. Persisted title changes
 * notify a weakly held ItemChangeListener and then go to IconCache.updateItem.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.cache.ItemChangeListener;
import cn.belrotor.launcher2.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;

public class ItemInfo implements Parcelable, SortableItem, Cloneable {

	private static final String TAG = ItemInfo.class.getName();

	/**
	 * Object.clone makes a shallow copy, so the clone shares the intent, title, icon drawable and
	 * attachedViews list with this item.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	/**
	 * Fields keep their declared defaults: positions, id and container -1, and an empty title.
	 */
	ItemInfo() {
	}

	/**
	 * Each of _id, screen, container, cellX, installTime and taskbarOrder must be present, since
	 * unboxing a missing value throws NullPointerException. cellY, lockState and the flags are not
	 * read and keep their defaults, and an empty or missing title keeps the empty default.
	 */
	public ItemInfo(ContentValues values) {
		marked = false;
		this.id = values.getAsLong("_id");
		this.setTitle(values.getAsString("title"));

		this.screen = values.getAsInteger("screen");
		this.container = values.getAsInteger("container");
		this.cellX = values.getAsInteger("cellX");
		this.installTime = values.getAsLong("installTime");
		this.taskbarOrder = values.getAsLong("taskbarOrder");
		this.customTitle = values.getAsString("customTitle");
	}

	ItemInfo(Intent intent) {
		this.intent = intent;
		marked = false;
	}

	public void loadFromCursor(LauncherApplication app, Cursor cursor, ContentValues values) {
	}

	public ItemInfo copy() throws CloneNotSupportedException {
		return (ItemInfo) super.clone();
	}

	/**
	 * unused1 is ignored, and the fifth argument is the row.
	 */
	public void setPlacement(long container, int screen, int cellX, int unused1, int cellY, long installTime) {
		this.container = container;
		this.screen = screen;
		this.cellX = cellX;
		this.cellY = cellY;
		this.installTime = installTime;
	}

	/**
	 * Unlike setPlacement, cellY is the fourth argument; the fifth is the lock state. setCellY
	 * also reaches a subclass's own row field.
	 */
	public void setPosition(long container, int screen, int cellX, int cellY, int lockState, long installTime) {
		setPlacement(container, screen, cellX, 0, cellY, installTime);
		setCellY(cellY);
		this.lockState = lockState;
	}

	public int getLockState() {
		return lockState;
	}

	public void setItemType(int itemType) {
	}

	public int getItemType() {
		return 0;
	}

	@Override
	public double getWeight(Context context) {
		return -1.0;
	}

	/**
	 * Items used more often are nearer, so an ascending sort puts them first.
	 */
	@Override
	public double getDistance(Context context) {
		// getAverageWeight returns 0 here, so every distance is 0 unless it is overridden; an
		// average of 3.5 would give -3.5 and sort before one of 1.0.
		return -getAverageWeight(context);
	}

	public double getAverageWeight(Context context) {
		return 0;
	}

	/**
	 * Restores the -1 that the weight field starts with.
	 */
	public void resetWeight() {
		weight = -1;
	}

	public void setCellX(int cellX) {
		this.cellX = cellX;
	}

	public int getCellX() {
		return cellX;
	}

	public int getScreen() {
		return screen;
	}

	public void setScreen(int screen) {
		this.screen = screen;
	}

	/**
	 * Write the fields of this item to the DB
	 * 
	 * @param values
	 */
	void writeToValues(ContentValues values) {
		writeToValuesAt(values, container, screen, cellX);
	}

	/**
	 * With skipWrite set, values is left untouched. itemType is always -1 here, cellY and
	 * lockState are not written, and the intent is stored as its toUri(0) string or as null.
	 */
	void writeToValuesAt(ContentValues values, long containerAt, int screenAt, int cellXAt) {
		if (skipWrite) {
			return;
		}
		values.put("container", containerAt);
		values.put("itemType", -1);
		values.put("screen", screenAt);
		values.put("cellX", cellXAt);
		values.put("installTime", installTime);
		values.put("title", title.toString());

		values.put("intent", intent != null ? intent.toUri(0) : null);
		values.put("taskbarOrder", taskbarOrder);
		values.put("customTitle", customTitle);
	}

	public long getTaskbarOrder() {
		return taskbarOrder;
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap != null) {
			if (bitmap.isRecycled()) {
				return null;
			}
			// The initial capacity is the raw size at four bytes a pixel, for example 96 by 96
			// gives 36864 bytes, so a PNG no larger than the raw pixels never makes the stream
			// grow.
			final int MAX_ICON_BYTES = bitmap.getWidth() * bitmap.getHeight() * 4;
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream(MAX_ICON_BYTES);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.flush();
				os.close();
				return os.toByteArray();
			} catch (OutOfMemoryError e) {
			} catch (IOException e) {
				// Only this failure is logged; an out-of-memory error also ends in the null
				// return, but silently.
				Logger.warn(TAG, "Could not write icon");
			}
		}
		return null;
	}

	/**
	 * Returns true only when the icon column was set; a null, recycled or unencodable bitmap
	 * leaves values unchanged.
	 */
	public static boolean putIcon(ContentValues values, Bitmap icon) {
		if (icon != null) {
			byte[] iconByteArray = bitmapToBytes(icon);
			if(iconByteArray!=null){
				values.put("icon", iconByteArray);
				return true;
			}
		}
		return false;
	}

	/**
	 * @param stateFlag1
	 *            the stateFlag1 to set
	 */
	public void setStateFlag1(boolean stateFlag1) {
		// Flag 1 is bit value 1 and flag 4 is bit value 4 of flagBits, so both are parcelled
		// together; for example, flagBits 5 with flag 1 cleared becomes 4.
		if (stateFlag1) {
			flagBits = flagBits | 1;
		} else {
			flagBits = flagBits & ~1;
		}
	}

	/**
	 * @return the stateFlag1
	 */
	public boolean isStateFlag1() {
		return (flagBits & 1) != 0;
	}

	/**
	 * @param isNew
	 *            the stateFlag4 to set
	 */
	public void setStateFlag4(boolean isNew) {
		if (isNew) {
			flagBits = flagBits | 4;
		} else {
			flagBits = flagBits & ~4;
		}
	}

	public boolean isStateFlag4() {
		return (flagBits & 4) != 0;
	}

	@Override
	public String toString() {
		// cellX is labelled cellIndex in this text.
		return "(" + getClass().getName() + " >>>>>>>>" + "id=" + id + ">>title=" + getTitle() + ">>intent: " + (intent != null ? intent.toString() : null)
				+ ">>cellIndex=" + cellX + ">>container=" + container + ">>screen=" + screen + ">>taskbarOrder=" + taskbarOrder + ">>installTime="
						+ installTime + ")";
	}

	public final void setTitle(CharSequence title) {
		// ignore empty titles
		if (title != null && title.length() != 0)
			this.title = title;
	}

	// update title and optionally commit the database task to the thread pool
	public void setTitleAndPersist(String title, boolean persist) {
		// The new title must be non-empty and differ from the stored one, using equals on the
		// stored CharSequence. The listener is told first, then IconCache receives the title and
		// any custom title.
		if (title != null && title.length() > 0 && !this.title.equals(title)) {
			this.title = title;
			if (persist) {
				if (changeListener != null) {
					ItemChangeListener listener = changeListener.get();
					if (listener != null) {
						listener.setTitle(this, this.title.toString());
					}
				}
				ContentValues values = new ContentValues();
				values.put("title", this.title.toString());
				if (customTitle != null) {
					values.put("customTitle", customTitle);
				}
				IconCache.getInstance(null).updateItem(this, values);
			}
		}
	}

	/**
	 * A custom title also replaces the title; with persist both are written to the database.
	 */
	public void setCustomTitle(CharSequence title, boolean persist) {
		if (title != null && title.length() > 0) {
			customTitle = title.toString();
			setTitleAndPersist(customTitle, persist);
		}
	}

	public boolean hasCustomTitle() {
		return customTitle != null;
	}

	/**
	 * Returns "" when the item has no custom title.
	 */
	public String getCustomTitle() {
		return customTitle != null ? customTitle : "";
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public boolean isChanged() {
		return changed;
	}

	public boolean isBuiltIn() {
		return false;
	}

	public void setMarked(boolean marked) {
		if (this.marked != marked) {
			this.marked = marked;
		}
	}

	public static final Parcelable.Creator CREATOR = new ItemInfoCreator(ItemInfo.class);

	@Override
	public int getRank() {
		return rank;
	}

	/**
	 * Reads must follow writeToParcel's order exactly: three longs, seven ints, the title, a
	 * two-element boolean array and then the intent. customTitle, taskbarOrder, lockState and
	 * weight are not in the parcel.
	 */
	public void readFromParcel(Parcel in) {
		id = in.readLong();
		container = in.readLong();
		installTime = in.readLong();
		cellX = in.readInt();
		screen = in.readInt();
		cellY = in.readInt();
		flagBits = in.readInt();
		extraState = in.readInt();
		rank = in.readInt();
		extraRank = in.readInt();
		title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		boolean[] writeBooleanFlags = new boolean[2];
		// readBooleanArray needs an array of the written length, which is 2.
		in.readBooleanArray(writeBooleanFlags);
		this.skipWrite = writeBooleanFlags[0];
		this.marked = writeBooleanFlags[1];
		intent = Intent.CREATOR.createFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeLong(id);
		out.writeLong(container);
		out.writeLong(installTime);
		out.writeInt(cellX);
		out.writeInt(screen);
		out.writeInt(cellY);
		out.writeInt(flagBits);
		out.writeInt(extraState);
		out.writeInt(this.rank);
		out.writeInt(extraRank);
		TextUtils.writeToParcel(title, out, arg1);
		boolean[] writeBooleanFlags = new boolean[2];
		writeBooleanFlags[0] = skipWrite;
		writeBooleanFlags[1] = marked;
		out.writeBooleanArray(writeBooleanFlags);
		// intent must be non-null here, or writing throws NullPointerException.
		intent.writeToParcel(out, arg1);
	}

	public void setContainer(long container) {
		this.container = container;
	}

	public long getContainer() {
		return container;
	}

	public void setInstallTime(long installTime) {
		this.installTime = installTime;
	}

	public long getInstallTime() {
		return installTime;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setExtraState(int state) {
		extraState = state;
	}

	public int getExtraState() {
		return extraState;
	}

	public int getCellY() {
		return cellY;
	}

	public void setCellY(int cellY) {
		this.cellY = cellY;
	}

	public int getExtraRank() {
		return extraRank;
	}

	public void setExtraRank(int extraRank) {
		this.extraRank = extraRank;
	}

	@Override
	public String getTitle() {
		return title.toString();
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
		// intent must not be null. The extra can only set the mark; a later intent without it
		// leaves the mark in place.
		if (this.intent.getBooleanExtra("our_custom_sys_shortcut", false)) {
			setMarked(true);
		}
	}

	public final ListenableBitmapDrawable getIconDrawable() {
		return iconDrawable;
	}

	public final void setIconDrawable(ListenableBitmapDrawable drawable) {
		iconDrawable = drawable;
	}

	public final void setChangeListener(ItemChangeListener listener) {
		// The listener is held weakly so the item does not keep it alive; a null argument keeps
		// the previous listener.
		if (listener != null) {
			changeListener = new WeakReference<ItemChangeListener>(listener);
		}
	}

	public final void removeAttachedView(View view) {
		if (view != null) {
			synchronized (attachedViews) {
				WeakReference<View> viewRef = null;
				for (WeakReference<View> item : attachedViews) {
					// Matches by identity and removes only the first reference to the view.
					if (view == item.get()) {
						viewRef = item;
						break;
					}
				}
				// we should have this ref already, remove it
				if (viewRef != null)
					attachedViews.remove(viewRef);
			}
		}
	}

	public final void addAttachedView(View view) {
		if (view != null) {
			synchronized (attachedViews) {
				// The same view can be added twice, and each add needs its own remove.
				attachedViews.add(new WeakReference<View>(view));
			}
		}
	}

	/**
	 * Returns null rather than an empty list when no live view remains, and drops references whose
	 * views have been collected.
	 */
	public final ArrayList<View> getAttachedViews() {
		synchronized (attachedViews) {
			ArrayList<WeakReference<View>> zombies = null;
			ArrayList<View> views = null;
			for (WeakReference<View> item : attachedViews) { // did it get
				// de-referenced?
				if (item != null) {
					View view = item.get();
					if (view == null) {
						if (zombies == null) {
							zombies = new ArrayList<WeakReference<View>>();
						}
						zombies.add(item);
					} else {
						if (views == null) {
							views = new ArrayList<View>();
						}
						views.add(view);
					}
				}
			}
			if (zombies != null) {
				for (WeakReference<View> zombie : zombies) {
					attachedViews.remove(zombie);
				}
			}
			return views;
		}

	}

	/**
	 * 加载图标
	 */
	public Bitmap loadIcon(LauncherApplication app, IconCache cache) {
		// getIcon and getIconBitmap both end here, so overriding loadIcon changes all three; here
		// the result is null.
		return null;
	}

	public Bitmap getIcon(LauncherApplication app, IconCache cache) {
		return getIconBitmap(app, cache);
	}

	public Bitmap getIconBitmap(LauncherApplication app, IconCache cache) {
		return loadIcon(app, cache);
	}

	public boolean isEmpty() {
		return false;
	}

	/**
	 * Title of the item, if any.
	 */
	protected CharSequence title = "";
	/**
	 * The title the user or the item's registry chose; null when there is none.
	 */
	protected String customTitle;
	protected boolean isFolder = false;
	private boolean changed;
	private int lockState = 0;
	/**
	 * -1 is the value resetWeight restores.
	 */
	protected double weight = -1;
	protected Intent intent;
	
	private int cellY = -1;
	/**
	 * Position fields start at -1 until set by setPlacement, the ContentValues constructor or a
	 * parcel.
	 */
	protected int cellX = -1;
	protected int rank = 0;
	private int extraState = 0;
	private int flagBits;
	private boolean skipWrite = false;
	protected long container = -1;
	protected int screen = -1;
	private int extraRank = 0;

	protected ListenableBitmapDrawable iconDrawable;

	protected long id = -1;

	@Override
	public long getInstallTimeValue() {
		return installTime;
	}

	/**
	 * Also returned by getInstallTimeValue for sorting.
	 */
	protected long installTime = 0;

	@Override
	public boolean isMarked() {
		return marked;
	}

	protected boolean marked;

	/**
	 * Indicates the order in the taskbar.
	 */
	protected long taskbarOrder = -1;

	/**
	 * The User space attached view
	 */
	protected ArrayList<WeakReference<View>> attachedViews = new ArrayList<WeakReference<View>>();

	// the listener to notify our change
	private WeakReference<ItemChangeListener> changeListener;

	protected static final Comparator POSITION_COMPARATOR = new ItemInfoComparator();

	/**
	 * Orders by screen and then by cellX; cellY is ignored, so items on one screen with equal
	 * cellX compare as 0. For example, screen 1 cell 5 against screen 2 cell 0 gives -1.
	 */
	protected static int compareByPosition(ItemInfo a, ItemInfo b) {
		if (a.screen == b.screen) {
			if (a.cellX == b.cellX)
				return 0;
			else
				return (a.cellX <= b.cellX) ? -1 : 1;
		} else {
			return (a.screen <= b.screen) ? -1 : 1;
		}
	}

}
