/*
 * Tests the splash's loading, interstitials and back handling against ThemeServer's settings,
 * which a test may edit through othersettings before launching. Loading ends in one of three ways:
 * the settings arrive and the on-create interstitial is chosen, the network is off and the
 * defaults apply at once, or the server fails and the defaults apply. Each ad type is seen through
 * its Robolectric trace. AdMob starts AdActivity, mobilecore shows the latest dialog, and custom
 * shows the interstitial_custom view. The action behind a tap is checked by whether the wallpaper
 * screen has started yet.
 */
package com.evrotia.goscreenlock.theme.golockercutetheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdActivity;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import themeserver.ThemeServer;

public class SplashTest extends AppTest {

	/**
	 * Takes the started AdActivity, builds and finishes it, then idles so the splash reacts to the
	 * ad closing.
	 */
	private static void closeAd(splashactivity splash) {
		Intent ad = shadowOf(splash).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
		Robolectric.buildActivity(AdActivity.class, ad).setup().get().finish();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertWallpapersStarted(splashactivity splash) {
		assertEquals(wallpaper.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loadsTheServersSettingsThenShowsTheAdmobInterstitial() throws Exception {
		splashactivity splash = launch(splashactivity.class);
		waitForLoading(splash);
		// The banner image arrives after the settings, so it is awaited separately.
		waitUntil(() -> ((ImageView) splash.findViewById(R.id.remote_banner)).getDrawable() != null);

		assertEquals("More themes", ((Button) splash.findViewById(R.id.btn1)).getText());
		assertEquals("Cute pack", ((Button) splash.findViewById(R.id.btn3)).getText());
		for (int id : new int[] { R.id.btn1, R.id.btn2, R.id.btn3, R.id.remote_banner, R.id.set_theme_go, R.id.see_wallpapers }) {
			assertTrue(shown(splash, id));
		}
		assertFalse(shown(splash, R.id.loading_circle));
		assertTrue(logged("EasyTracker", "type=timing, category=LoadReadyTimers, interval="));
		// With the server's unedited settings, the on-create choice is admob.
		assertTrue(logged("EasyTracker", "category=splashactivity-inter.onCreate, action=show, label=admob"));
		// the loading overlay waits under the ad until it closes
		assertTrue(splash.getLoadingModule().isActive());
		closeAd(splash);
		// Closing the ad alone ends loading, with no extra wait.
		assertFalse(splash.getLoadingModule().isActive());
	}

	@Test
	public void showsTheOnCreateInterstitialOfMobilecoreOrCustom() throws Exception {
		othersettings().put("interstitialOnCreate", "mobilecore");
		splashactivity splash = launch(splashactivity.class);
		waitForLoading(splash);
		Dialog offerwall = ShadowDialog.getLatestDialog();
		assertTrue(offerwall.isShowing());
		// Dismissing the mobilecore dialog ends loading just as closing the AdMob activity does.
		offerwall.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(splash.getLoadingModule().isActive());

		othersettings().put("interstitialOnCreate", "custom");
		splash = launch(splashactivity.class);
		waitForLoading(splash);
		// The custom interstitial is a view in the splash layout, and its image must have loaded.
		assertTrue(shown(splash, R.id.interstitial_custom));
		assertNotNull(((ImageView) splash.findViewById(R.id.interstitial_image)).getDrawable());
	}

	@Test
	public void offlineUsesTheDefaultsAtOnceWithoutAds() throws Exception {
		// an earlier screen had the server's three buttons
		splashactivity splash = launch(splashactivity.class);
		waitForLoading(splash);
		closeAd(splash);
		// Going offline only now shows that the second screen drops the earlier remote buttons.
		offline();
		splash = launch(splashactivity.class);
		assertFalse(shown(splash, R.id.loading_circle));
		// Offline, the custom settings are the defaults' own othersettings object, checked by
		// identity.
		assertSame(BasicApplication.defaultRemoteSettings.othersettings, BasicApplication.customRemoteSettings);
		assertFalse(shown(splash, R.id.btn1));
		assertTrue(shown(splash, R.id.set_theme_go));
		// No started activity means no interstitial ran.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aFailingServerGivesTheDefaults() throws Exception {
		// The failure reaches the tracker as an exception, and the remote settings become the
		// defaults object itself.
		ThemeServer.failing = true;
		splashactivity splash = launch(splashactivity.class);
		waitForLoading(splash);
		assertSame(BasicApplication.defaultRemoteSettings, BasicApplication.remoteSettings);
		assertFalse(shown(splash, R.id.btn1));
		assertTrue(logged("EasyTracker", "type=exception"));
	}

	@Test
	public void theUpdateScreenLoadsFromTheUpdatesRoute() throws Exception {
		AppUpdateActivity update = launch(AppUpdateActivity.class);
		waitForLoading(update);
		assertEquals("What's new", ((Button) update.findViewById(R.id.btn1)).getText());
		// The updates route's settings hide btn2 and the apply button but keep the wallpapers
		// button.
		assertFalse(shown(update, R.id.btn2));
		assertFalse(shown(update, R.id.set_theme_go));
		assertTrue(shown(update, R.id.see_wallpapers));
		// interstitialOnCreate "none": the loading module fades out
		waitUntil(() -> !update.getLoadingModule().isActive());
	}

	@Test
	public void remoteButtonsBannerAndInterstitialImageOpenTheirUrls() throws Exception {
		othersettings().put("interstitialOnCreate", "custom");
		splashactivity splash = launch(splashactivity.class);
		waitForLoading(splash);
		// Each tapped id name maps to the URL the server's settings give it, and that URL opens
		// through ACTION_VIEW.
		String[][] taps = { { "btn2", "https://example.com/tips" }, { "remote_banner", "https://example.com/banner" }, { "interstitial_image", "https://example.com/offer" } };
		for (String[] t : taps) {
			tap(splash, splash.getResources().getIdentifier(t[0], "id", splash.getPackageName()));
			Intent browser = shadowOf(splash).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(t[1], browser.getDataString());
		}
	}

	@Test
	public void closingTheCustomInterstitialRunsThePendingAction() throws Exception {
		othersettings().put("interstitialOnCreate", "custom");
		// putArray replaces the existing order with a new array, here holding only custom.
		othersettings().putArray("interstitialOrder").add("custom");
		splashactivity splash = launch(splashactivity.class);
		waitForLoading(splash);
		tap(splash, R.id.interstitial_close);
		assertFalse(shown(splash, R.id.interstitial_custom));
		// The on-create ad has no pending action, so closing it starts nothing.
		assertNull(shadowOf(splash).getNextStartedActivity());

		tap(splash, R.id.see_wallpapers);
		// The tap shows the custom ad first and holds the wallpaper action until the ad is closed.
		assertTrue(shown(splash, R.id.interstitial_custom));
		assertNull(shadowOf(splash).getNextStartedActivity());
		tap(splash, R.id.interstitial_close);
		assertFalse(shown(splash, R.id.interstitial_custom));
		assertWallpapersStarted(splash);
	}

	@Test
	public void interstitialsFollowTheOrderSkipWhatIsNotReadyAndSpareTheThirdTap() throws Exception {
		othersettings().put("interstitialOnCreate", "none");
		othersettings().putArray("interstitialOrder").add("custom").add("mobilecore").add("admob");
		splashactivity splash = launch(splashactivity.class);
		waitForLoading(splash);
		// With on-create set to none, the overlay fades, so the test waits for it to go before
		// tapping.
		waitUntil(() -> !splash.getLoadingModule().isActive());

		// custom is not loaded: mobilecore, the next in the order, shows before the action
		tap(splash, R.id.see_wallpapers);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertWallpapersStarted(splash);

		tap(splash, R.id.see_wallpapers);
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// Drains the second tap's wallpaper start, so the third check sees only its own.
		shadowOf(splash).getNextStartedActivity();
		// the third tap of one caller: no ad, the action at once
		ShadowDialog.reset();
		tap(splash, R.id.see_wallpapers);
		// reset cleared the earlier dialogs, so null here proves the third tap showed none.
		assertNull(ShadowDialog.getLatestDialog());
		assertWallpapersStarted(splash);
	}

	@Test
	public void withNoSourceReadyTheActionRunsAtOnce() throws Exception {
		othersettings().put("interstitialOnCreate", "none");
		othersettings().putArray("interstitialOrder").add("custom");
		splashactivity splash = launch(splashactivity.class);
		waitForLoading(splash);
		tap(splash, R.id.see_wallpapers);
		assertWallpapersStarted(splash);
		// The tracker records noneReady when no source in the order can show.
		assertTrue(logged("EasyTracker", "label=noneReady"));
	}

	@Test
	public void backWhileLoadingEndsLoadingAndAsksForASecondBack() throws Exception {
		// an on-create source that the app does not know holds the loading until the 20 s timer
		othersettings().put("interstitialOnCreate", "other");
		splashactivity splash = launch(splashactivity.class);
		splash.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Back during loading hides the overlay and the spinner at once and shows the double-back
		// toast instead of finishing.
		assertFalse(splash.getLoadingModule().isActive());
		assertFalse(shown(splash, R.id.loading_circle));
		assertEquals(splash.getString(R.string.double_back_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(splash.isFinishing());
		// and no on-create interstitial follows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(logged("Tme", "SHOW INTERSTITIAL"));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void backAfterLoadingLeavesAfterTheAdmobInterstitialOnResume() throws Exception {
		// The controller is kept so the same activity can be paused and resumed.
		ActivityController<splashactivity> controller = Robolectric.buildActivity(splashactivity.class).setup();
		splashactivity splash = controller.get();
		waitForLoading(splash);
		closeAd(splash);
		splash.onBackPressed();
		// The back press shows another AdMob ad, and the activity stays open while it does.
		closeAd(splash);
		assertFalse(splash.isFinishing());
		controller.pause().resume();
		// Finishing waits for onResume, which replays Tme's pending back action.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backAfterLoadingLeavesAtOnceWhenInterstitialOnBackIsOff() throws Exception {
		othersettings().put("interstitialOnBack", false);
		splashactivity splash = launch(splashactivity.class);
		waitForLoading(splash);
		closeAd(splash);
		splash.onBackPressed();
		// With interstitialOnBack false, back finishes at once, with no ad and no resume.
		assertTrue(splash.isFinishing());
	}
}
