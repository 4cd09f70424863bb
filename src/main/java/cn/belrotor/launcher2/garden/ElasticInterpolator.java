/*
 * Eases animation progress from 0 to 1, overshooting past 1 before settling when tension is above
 * zero; a fling's speed sets that tension.
 */
package cn.belrotor.launcher2.garden;

import android.view.animation.Interpolator;

/**
 * A smooth {@link Interpolator} that takes the fling velocity into account.
 */
class ElasticInterpolator implements Interpolator {
	private float tension;
	private static float initialTension = 2.0f;
	private static float maxTension = 2.0f;
	
	public ElasticInterpolator() {
		tension = initialTension;
	}
	
	public void setFlingVelocity(float vel) {
		float v = Math.abs(vel);
		if(v < 4000.0f) {
			tension = 0.0f;
		} else {
			// Speeds of 4000 or more map linearly to tension, capped at maxTension; for example,
			// 7500 gives 1.5 and 12000 is capped to 2.
			tension = v / 5000.f;
			if(tension > maxTension)
				tension = maxTension;
		}
	}
	
	public void resetTension() {
		tension = 0.0f;
	}
	
	@Override
	public float getInterpolation(float t) {
		// Shifting t to t - 1 makes t = 0 give 0 and t = 1 give 1; with tension 0 the curve is the
		// cubic t³ + 1.
		t -= 1.0f;
		return t * t * ((tension + 1) * t + tension) + 1.0f;
	}
}
