/*
 * Turns smooth animation time into numSteps equal flat jumps.
 */
package com.lordaren.utils;

import android.view.animation.Interpolator;

public class StepInterpolator implements Interpolator
{

	private float step;

	public StepInterpolator(int numSteps)
	{
		step =  (float) (1.0 / (float) numSteps);
	}


	public float getInterpolation(float t)
	{

		// Casting to int floors t; with 4 steps, t=0.6 gives 0.5.
		return (int) (t / step ) * step;
	}

}
