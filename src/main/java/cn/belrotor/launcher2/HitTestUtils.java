/*
 * Checks, per axis, whether a rectangle's center lies within a tolerance of a point; a distance
 * equal to the tolerance counts as inside.
 */
package cn.belrotor.launcher2;

import android.graphics.Rect;
import android.graphics.RectF;

public final class HitTestUtils {
	
	static boolean isCenterWithin(RectF thisRect, float x, float y, float xTolerance, float yTolerance){
		return Math.abs(thisRect.centerX() - x) <= xTolerance && Math.abs(thisRect.centerY() - y) <= yTolerance;
	}
	
	static boolean isCenterWithin(Rect thisRect, int x, int y, int xTolerance, int yTolerance) {
		// Rect centers use integer halving, so left 0 and right 5 give a center of 2.
		return Math.abs(thisRect.centerX() - x) <= xTolerance && Math.abs(thisRect.centerY() - y) <= yTolerance;
	}
}
