/*
 * Describes how an icon is drawn: an icon id plus one int that packs a level with corner, flip and
 * shadow flags, written to a Parcel as two ints. One static pending rule can be filled in by
 * preparePending and then copied out, either by takePending, which also clears it, or by
 * copyPending, which leaves it set.
 */
package cn.belrotor.lib;

import android.os.Parcel;
import android.os.Parcelable;

public class IconRule implements Parcelable {

    /**
     * Bit layout of flags: bits 0-7 hold the level, 0x100 is shadow, 0x200 is flip and 0x400 is
     * corner.
     */
    static public final int FLIP_LEVEL_MASK = 0x000000FF;
    static public final int FLIP_FLAG = 0x000000200;
    static public final int CORNER_FLAG = 0x000000400;
    static public final int SHADOW_FLAG = 0x000000100;
	
	int iconId = 0;
	int flags = 0;
	
	static private boolean hasPending = false;
	static private IconRule pendingRule = new IconRule();
	
	static public final void preparePending(int iconId, int level, boolean corner, 
			boolean flip, boolean shadow) {
		hasPending = true;
		pendingRule.iconId = iconId;
		// The level is cut to 8 bits, so level 300 is stored as 300 & 0xFF = 44.
		pendingRule.flags = (level & FLIP_LEVEL_MASK) | 
				(corner ? CORNER_FLAG : 0) | 
				(flip ? FLIP_FLAG : 0) |
				(shadow ? SHADOW_FLAG : 0);
	}
	
	static public final IconRule takePending() {
		if (hasPending) {
			hasPending = false;
			return new IconRule(pendingRule);
		}
		return null;
	}
	
	static public final IconRule copyPending() {
		return hasPending ? new IconRule(pendingRule) : null;
	}
	
	public IconRule() {
		iconId = 0;
		flags = 0;
	}
	
	private IconRule(IconRule rule) {
		copyFrom(rule);
	}
	
	private void copyFrom(IconRule rule) {
		this.iconId = rule.iconId;
		this.flags = rule.flags;
	}
	
	public int getIconId() {
		return iconId;
	}
	
	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
	
	public int getLevel() {
		return flags & FLIP_LEVEL_MASK;
	}
	
	/**
	 * values must lie inside mask, because it is ORed in without masking. For example,
	 * setFlipped(true) on flags 0x005 gives 0x205.
	 */
	public void setFlagsMasked(int values, int mask) {
		if ((flags & mask) != values) {
			flags = (flags & ~mask) | values;
		}
	}
	
	public boolean isFlipped() {
		return (flags & FLIP_FLAG) == FLIP_FLAG;
	}
	
	public void setFlipped(boolean value) {
		setFlagsMasked(value ? FLIP_FLAG : 0, FLIP_FLAG);
	}

	public boolean isRounded() {
		return (flags & CORNER_FLAG) == CORNER_FLAG;
	}
	
	public void setRounded(boolean value) {
		setFlagsMasked(value ? CORNER_FLAG : 0, CORNER_FLAG);
	}
	
	public boolean isShadowed() {
		return (flags & SHADOW_FLAG) == SHADOW_FLAG;
	}
	
	public void setShadowed(boolean value) {
		setFlagsMasked(value ? SHADOW_FLAG : 0, SHADOW_FLAG);
	}
	
	/*
	 * Parcelable implementation
	 */
	
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator CREATOR = new IconRuleCreator();
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as iconId then flags; reading must use the same order.
		dest.writeInt(iconId);
		dest.writeInt(this.flags);
	}
	
}
