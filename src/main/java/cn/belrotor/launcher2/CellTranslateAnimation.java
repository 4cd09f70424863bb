/*
 * A translate animation tied to a cell layout that records the layout's child count when built;
 * applyTransformation does not call the base class, so no translation is written per frame.
 */
package cn.belrotor.launcher2;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class CellTranslateAnimation extends TranslateAnimation {
	final CellLayout layout;
	int childCount;
	
	public CellTranslateAnimation(CellLayout layout, float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		this.layout = layout;
		// Snapshot taken once; later changes to the layout's children do not update it.
		childCount = layout.getChildCount();
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		
	}

}
