package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lordaren.utils.Utils;

/**
 * Stand-in for the mobile ads interstitial: it loads when the device is online and fails when it
 * is offline; show() opens AdActivity, whose closing reports onAdClosed.
 */
public class InterstitialAd {
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	static AdListener shownListener;
	private final Context context;
	private AdListener listener;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		final boolean online = Utils.isOnline(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (online) {
					listener.onAdLoaded();
				} else {
					listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
				}
			}
		});
	}

	/**
	 * This opens even before any ad has loaded, unlike the real show(), which then does nothing.
	 */
	public void show() {
		shownListener = listener;
		context.startActivity(new Intent(context, AdActivity.class));
		listener.onAdOpened();
	}
}
