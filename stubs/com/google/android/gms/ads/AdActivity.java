package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the mobile ads full-screen activity: a plain text screen; closing it reports
 * onAdClosed to the interstitial that opened it.
 */
public class AdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Ad");
		setContentView(text);
	}

	@Override
	public void finish() {
		super.finish();
		if (InterstitialAd.shownListener != null) {
			InterstitialAd.shownListener.onAdClosed();
			InterstitialAd.shownListener = null;
		}
	}
}
