package com.evrotia.goscreenlock.theme.golockercutetheme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import themeserver.ThemeServer;

/**
 * What the tests share: the theme server stand-in with its data files' settings, and a user's
 * launches, taps and waits.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Context app;

	@Before
	public void freshStart() throws Exception {
		ThemeServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** The othersettings that the theme server stand-in will answer. */
	protected static ObjectNode othersettings() {
		// A live node: a put changes the next answer, so set values before launching.
		return (ObjectNode) ThemeServer.settings.get("othersettings");
	}

	protected void offline() {
		// With no active network, the app sees itself as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// A bare PackageInfo gives no launch intent; SplashActionsTest adds a launcher activity
		// for that.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup runs create, start, resume and visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		return launch(type, null);
	}

	/** Lets the app run, a short real and clock time at a time, until done. */
	protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds, about 5 s of real time and 5 s of looper time. Real sleeps let other
		// threads progress, and idling runs due timers.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(done.getAsBoolean());
	}

	/** Loading is over when the on-create interstitial is chosen, or the loading module is gone. */
	protected static void waitForLoading(splashactivity splash) throws InterruptedException {
		// Either end counts, because the overlay stays active under an interstitial.
		waitUntil(() -> logged("Tme", "SHOW INTERSTITIAL") || !splash.getLoadingModule().isActive());
	}

	protected static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs the work the tap posted before anything is asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean logged(String tag, String text) {
		// Matches a substring in any message logged under the tag so far.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}
}
