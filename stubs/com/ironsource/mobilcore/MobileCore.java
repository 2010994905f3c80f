/*
 * Logs init and stickee calls, reports ad units ready on the next main-looper turn, and shows the
 * offerwall as a bare dialog.
 */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the MobileCore ad SDK: after init the offerwall and the stickee report ready
 * through their listeners; the offerwall is a plain dialog whose closing confirms; the slider only
 * sets the activity's content.
 */
public class MobileCore {
	private static final String TAG = "MobileCore";

	public enum LOG_TYPE {
		PRODUCTION, DEBUG
	}

	public enum AD_UNITS {
		ALL_UNITS, OFFERWALL, STICKEEZ
	}

	public static class Slider {
		public void setContentViewWithSlider(Activity activity, int layoutID) {
			activity.setContentView(layoutID);
		}
	}

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
		Log.i(TAG, "init " + devHash);
	}

	private static void reportReady(final OnReadyListener listener, final AD_UNITS adUnit) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onReady(adUnit);
			}
		});
	}

	public static void setOfferwallReadyListener(OnReadyListener listener) {
		reportReady(listener, AD_UNITS.OFFERWALL);
	}

	public static void setStickeezReadyListener(OnReadyListener listener) {
		reportReady(listener, AD_UNITS.STICKEEZ);
	}

	public static Slider getSlider() {
		return new Slider();
	}

	/**
	 * Fixed false here, whatever was reported ready.
	 */
	public static boolean isStickeeReady() {
		return false;
	}

	public static void showStickee(Activity activity) {
		Log.i(TAG, "stickee shown");
	}

	public static void showOfferWall(Activity activity, final CallbackResponse callback) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Offers").setPositiveButton("Close", null).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				callback.onConfirmation(CallbackResponse.TYPE.CLOSED);
			}
		});
		dialog.show();
	}
}
