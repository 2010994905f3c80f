/*
 * Records the device's language, country, network operator name and screen size in static fields
 * when the process starts, and builds fallback settings for use when no remote ones are loaded.
 * Because everything is static, other classes read these values through the class name, and the
 * values exist only after onCreate has run. Each start clears both remote settings and builds a
 * new defaults object. Tests compare against that object by identity.
 */
package com.evrotia.goscreenlock.theme.golockercutetheme;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.evrotia.goscreenlock.theme.golockercutetheme.net.response.OtherSettingsResponse;
import com.evrotia.goscreenlock.theme.golockercutetheme.net.response.SettingsResponse;

import java.util.Locale;

/**
 * The application: holds the device's details that the theme server is told, and the remote
 * settings that Tme fills.
 */
public class BasicApplication extends Application {
	/**
	 * Set in onCreate, so getContext returns null if it is called before the application is
	 * created.
	 */
	private static Context context;
	public static String deviceLanguage;
	public static String deviceCountry;
	public static String carrierName;
	public static int deviceWidth;
	public static int deviceHeight;
	public static SettingsResponse remoteSettings;
	public static OtherSettingsResponse customRemoteSettings;
	public static SettingsResponse defaultRemoteSettings;

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		Locale locale = Locale.getDefault();
		deviceLanguage = locale.getLanguage();
		deviceCountry = locale.getCountry();
		carrierName = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		deviceWidth = dm.widthPixels;
		deviceHeight = dm.heightPixels;

		// Null means nothing has been loaded yet in this process. Readers take the defaults below
		// in that case.
		remoteSettings = null;
		customRemoteSettings = null;
		defaultRemoteSettings = new SettingsResponse();
		defaultRemoteSettings.othersettings = new OtherSettingsResponse();
		defaultRemoteSettings.othersettings.showStickee = false;
		defaultRemoteSettings.othersettings.interstitialOnBack = false;
		defaultRemoteSettings.othersettings.interstitialOnCreate = "admob";
		defaultRemoteSettings.othersettings.interstitialOrder = new String[] { "admob", "mobilecore" };
	}
}
