/*
 * Eases time along a hyperbolic curve normalized so that t=0 maps to 0 and t=1 maps to 1; a
 * smaller decay makes the curve rise more steeply early on.
 */
package cn.belrotor.launcher2;

import android.animation.TimeInterpolator;

public class HyperbolicInterpolator implements TimeInterpolator
{
    private final float decay;

    public HyperbolicInterpolator(float decay)
    {
        this.decay = decay;
    }

    @Override
    public float getInterpolation(float t)
    {
        return (1.0f - decay / (decay + t)) / (1.0f - decay / (decay + 1.0f));
    }
}
