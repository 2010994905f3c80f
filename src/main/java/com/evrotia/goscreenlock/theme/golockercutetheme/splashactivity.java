/*
 * Drives the launcher screen. onCreate builds the loading overlay and Tme, inflates the splash
 * layout, sets up push, and tells Tme whether the locker app is installed. It also shows the EULA
 * until a decision is stored. Taps and back presses reach Tme's clickDecision as id strings, and
 * onResume replays any action Tme left pending. The locker's package name is the id query
 * parameter of the store URL resource.
 */
package com.evrotia.goscreenlock.theme.golockercutetheme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.evrotia.goscreenlock.theme.golockercutetheme.gcm.Push;
import com.lordaren.utils.Utils;
import com.tmeloading.LoadingFunctions;
import com.tmeloading.LoadingModule;

/**
 * The launcher screen: Tme loads the remote settings and ads behind the loading module, and each
 * tap reaches Tme under the tapped view's id name.
 */
public class splashactivity extends Activity implements LoadingFunctions {
	private Tme tme;
	private LoadingModule loadingModule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingModule = new LoadingModule(this);
		tme = new Tme(this);
		tme.onCreate(R.layout.splash);
		Push.onCreate(this);
		if (Utils.isPackageInstalled(this, lockerPackage())) {
			tme.launcherInstalled();
		} else {
			tme.launcherRequired();
		}
		// A rejected EULA stores no decision, so the panel returns on the next launch.
		if (!PreferenceManager.getDefaultSharedPreferences(this).contains("eulaDecision")) {
			findViewById(R.id.eula).setVisibility(View.VISIBLE);
			tme.showEula();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Push.onResume(this);
		if (!TextUtils.isEmpty(tme.doActionOnResume)) {
			tme.buttonAction(tme.doActionOnResume, false);
		}
	}

	@Override
	public void onBackPressed() {
		// The id is built from the runtime class name, so AppUpdateActivity sends
		// AppUpdateActivityonBackPressed.
		tme.clickDecision(getClass().getSimpleName() + "onBackPressed", null);
	}

	public void onClick(View v) {
		String id = getResources().getResourceEntryName(v.getId());
		// Any eula_ button hides the panel here, before Tme records the choice.
		if (id.startsWith("eula_")) {
			findViewById(R.id.eula).setVisibility(View.GONE);
		}
		tme.clickDecision(id, v);
	}

	@Override
	public LoadingModule getLoadingModule() {
		return loadingModule;
	}

	/**
	 * Hands this theme to the locker app, or asks for the locker when it is missing.
	 */
	public void ApplyTheme() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(lockerPackage());
		if (intent != null) {
			intent.putExtra("theme_package", getPackageName());
			startActivity(intent);
		} else {
			tme.launcherRequired();
		}
	}

	private String lockerPackage() {
		return Uri.parse(getString(R.string.googleplay_launcher_url)).getQueryParameter("id");
	}
}
