/*
 * Rebuilds IconRule objects from a Parcel by reading the icon id and then the flags as ints. The
 * untyped Creator methods delegate to the typed helpers.
 */
package cn.belrotor.lib;

import android.os.Parcel;
import android.os.Parcelable;

final class IconRuleCreator implements Parcelable.Creator{

	public IconRule readRule(Parcel source) {
		IconRule p = new IconRule();
        p.iconId = source.readInt();
        p.flags = source.readInt();
        return p;
	}
	public IconRule[]  newRuleArray(int size) {
		return new IconRule[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return readRule(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newRuleArray(size);
	}

}
