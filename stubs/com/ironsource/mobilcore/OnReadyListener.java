package com.ironsource.mobilcore;

/**
 * Stand-in for MobileCore's ready listener.
 */
public interface OnReadyListener {
	void onReady(MobileCore.AD_UNITS adUnit);
}
