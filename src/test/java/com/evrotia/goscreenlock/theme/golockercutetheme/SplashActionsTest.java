/*
 * Tests the splash's own actions with the network off: applying the theme, the missing-locker
 * dialog, the store buttons and the EULA. The locker is made launchable by registering a main
 * activity with a launcher filter on the shadow package manager. A launch intent needs such an
 * activity; installing package info alone does not provide one.
 */
package com.evrotia.goscreenlock.theme.golockercutetheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The splash's own actions, offline so that no interstitial comes first. */
public class SplashActionsTest extends AppTest {
	/**
	 * Must equal the id parameter of the store URL resource, which splashactivity reads as the
	 * locker package.
	 */
	private static final String LOCKER = "com.evrotia.goscreenlock";

	private void installLocker() {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName main = new ComponentName(LOCKER, LOCKER + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	@Test
	public void applyingTheThemeStartsTheLockerWithThisThemesPackage() throws Exception {
		installLocker();
		offline();
		splashactivity splash = launch(splashactivity.class);
		// With the locker registered, onCreate took the launcherInstalled branch, as seen in the
		// tracker's log.
		assertTrue(logged("EasyTracker", "category=LAUNCHER_INSTALLED"));
		tap(splash, R.id.set_theme_go);
		// ApplyTheme found a launch intent, so it starts the locker instead of asking for it.
		Intent locker = shadowOf(splash).getNextStartedActivity();
		assertEquals(LOCKER, locker.getComponent().getPackageName());
		assertEquals(app.getPackageName(), locker.getStringExtra("theme_package"));
	}

	@Test
	public void withoutTheLockerTheDialogOffersItsDownload() throws Exception {
		// Play services is installed so that its error dialog does not become the latest dialog
		// ahead of the locker prompt.
		install("com.google.android.gms");
		offline();
		splashactivity splash = launch(splashactivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.dialogcontent), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The download button opens the search URL resource, not the store URL used to find the
		// package.
		assertEquals(splash.getString(R.string.googlesearch_launcher_url), shadowOf(splash).getNextStartedActivity().getDataString());

		// applying the theme asks again
		tap(splash, R.id.set_theme_go);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A different dialog instance proves the prompt is built again.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
	}

	@Test
	public void storeButtonsOpenTheThemeAndDeveloperPages() throws Exception {
		offline();
		splashactivity splash = launch(splashactivity.class);
		tap(splash, R.id.store_view_theme);
		// The theme page uses this app's own package name.
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(splash).getNextStartedActivity().getDataString());
		tap(splash, R.id.store_view_developer);
		assertEquals(splash.getString(R.string.developer_store_url), shadowOf(splash).getNextStartedActivity().getDataString());
	}

	@Test
	public void anAcceptedEulaIsStoredAndNotShownAgainARejectedOneIs() throws Exception {
		offline();
		splashactivity splash = launch(splashactivity.class);
		assertTrue(shown(splash, R.id.eula));
		tap(splash, R.id.eula_no);
		assertFalse(shown(splash, R.id.eula));
		assertTrue(logged("EasyTracker", "category=splashactivity-EULA, action=reject"));
		// The rejection stored nothing, so this new launch shows the EULA again.
		splash = launch(splashactivity.class);
		assertTrue(shown(splash, R.id.eula));
		tap(splash, R.id.eula_yes);
		assertFalse(shown(splash, R.id.eula));
		// Acceptance stores 1 under eulaDecision, and any stored value hides the panel on later
		// launches.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("eulaDecision", 0));
		assertFalse(shown(launch(splashactivity.class), R.id.eula));
	}
}
