package com.lordaren.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
	
	/**
	 * States whether or not we have access to the internet
	 */
	public static boolean isOnline( Context context)
	{
		// No null check on the service, so a null manager would throw.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connecting network also counts as online, so a request may still fail.
		if (netInfo != null && netInfo.isConnectedOrConnecting())
		{
			return true;
		}
		return false;
	}
	
	/**
	 * checks if package is installed on the device
	 */
	public static boolean isPackageInstalled( Context context, String packageName)
	{
		// Any failure other than NameNotFoundException propagates instead of returning false.
		boolean found = true;
		try
		{
			// Creating the package context only probes existence; the result is discarded.
			context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			found = false;
		}

		return found;

	}

}
