/*
 * Rebuilds LockPatternView.SavedState objects from a Parcel for Android's Parcelable machinery.
 * The untyped interface methods delegate to typed helpers that construct one state or an array of
 * them.
 */
package cn.belrotor.launcher2.util;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {

	public LockPatternView.SavedState newSavedState(Parcel in) {
		return new LockPatternView.SavedState(in);
	}

	public LockPatternView.SavedState[] newSavedStateArray(int size) {
		return new LockPatternView.SavedState[size];
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return this.newSavedState(in);
	}

	@Override
	public Object[] newArray(int size) {
		return this.newSavedStateArray(size);
	}
}
