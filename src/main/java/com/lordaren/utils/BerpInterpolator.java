/*
 * Animation curve that starts at 0, overshoots 1 (about 1.05 at t=0.5), then settles exactly at 1.
 */
package com.lordaren.utils;

import android.view.animation.Interpolator;

public class BerpInterpolator implements Interpolator
{
	public BerpInterpolator()
	{
		super();
	}

	public float getInterpolation(float t)
	{
		return (float) ((Math.sin(Math.PI * t * (.2f + 2.5f * t * t * t)) * Math.pow(1f - t, 2.2f) + t) * (1f + (1.2f * (1f - t))));
	}
}
