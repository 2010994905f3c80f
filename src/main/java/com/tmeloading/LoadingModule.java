/*
 * Puts a white, clickable, full-screen layer with the centred app icon on the activity's decor
 * view, and starts an endless stepped rotation right away. isActive reports whether the layer is
 * still visible. hideNow cancels everything and hides the layer. stop swaps the spin for a bouncy
 * scale-up and then calls back. hideWithFade fades the layer out over 400 ms before hiding it.
 * stop alone leaves the layer visible and isActive true.
 */
package com.tmeloading;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.golockercutetheme.R;
import com.lordaren.utils.BerpInterpolator;
import com.lordaren.utils.StepInterpolator;

/**
 * A loading overlay over the whole activity: the icon turns in steps while loading, pops when the
 * loading stops, and the overlay goes at once or with a fade.
 */
public class LoadingModule {
	private static final int FADE_MILLIS = 400;
	private final FrameLayout overlay;
	private final ImageView icon;
	private final ObjectAnimator spin;

	public LoadingModule(Activity activity) {
		overlay = new FrameLayout(activity);
		overlay.setBackgroundColor(Color.WHITE);
		// Clickable, so touches on the overlay are consumed instead of reaching the views
		// underneath.
		overlay.setClickable(true);
		icon = new ImageView(activity);
		icon.setImageResource(R.drawable.icon);
		overlay.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		((ViewGroup) activity.getWindow().getDecorView()).addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		spin = ObjectAnimator.ofFloat(icon, "rotation", 0f, 360f);
		spin.setInterpolator(new StepInterpolator(8));
		spin.setRepeatCount(ValueAnimator.INFINITE);
		spin.setDuration(1200);
		spin.start();
	}

	/**
	 * Stays true during a fade, until its end action hides the layer.
	 */
	public boolean isActive() {
		return overlay.getVisibility() == View.VISIBLE;
	}

	public void hideNow() {
		spin.cancel();
		// Cancelling a running fade keeps its end action from firing later.
		overlay.animate().cancel();
		overlay.setVisibility(View.GONE);
	}

	public void stop(final LoadingFinishedCallback callback) {
		spin.cancel();
		// The scale drops to zero first, so the pop grows from nothing to full size.
		icon.setScaleX(0f);
		icon.setScaleY(0f);
		icon.animate().scaleX(1f).scaleY(1f).setInterpolator(new BerpInterpolator()).setDuration(FADE_MILLIS).withEndAction(new Runnable() {
			@Override
			public void run() {
				callback.onFinished();
			}
		});
	}

	public void hideWithFade() {
		overlay.animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction(new Runnable() {
			@Override
			public void run() {
				overlay.setVisibility(View.GONE);
			}
		});
	}
}
