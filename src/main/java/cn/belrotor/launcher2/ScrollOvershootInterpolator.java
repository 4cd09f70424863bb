/*
 * Fling-speed-dependent overshoot curve. setVelocity sets tension to 0 for speeds below 4000 and
 * to |vel|/5000 otherwise, capped at 2; reset clears it, and a new instance starts at 2.
 */
package cn.belrotor.launcher2;

import android.view.animation.Interpolator;

class ScrollOvershootInterpolator implements Interpolator
{
    private static float initialOvershoot = 2.0f;
    private static float maxOvershoot = 2.0f;

    private float tension;

    public ScrollOvershootInterpolator()
    {
        tension = initialOvershoot;
    }

    public void setVelocity(float vel)
    {
        // Slow flings get no overshoot
        float fastVel = 4000.0f;
        if ( Math.abs(vel) < fastVel )
            tension = 0.0f;
        else
        {
            tension = Math.abs(vel) / 5000.0f;
            if (tension > maxOvershoot)
                tension = maxOvershoot;
        }
    }

    public void reset()
    {
        tension = 0.0f;
    }

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        // With tension 0 this reduces to (t-1)^3+1; a larger tension overshoots past 1 before
        // returning to 1 at t=1.
        return t * t * ((tension + 1) * t + tension) + 1.0f;
    }
}
