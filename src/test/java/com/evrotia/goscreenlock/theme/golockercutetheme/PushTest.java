/*
 * Checks push registration and incoming push messages against ThemeServer and Robolectric shadows.
 * Registration tests launch the splash with or without the Play services package and wait for
 * Tme's final gcm log line. They then read the cached id from prefs_gcm and the registrations
 * ThemeServer recorded. Message tests send a RECEIVE broadcast, take the service start made by the
 * receiver, run GcmIntentService's handler directly, and collect every posted notification.
 */
package com.evrotia.goscreenlock.theme.golockercutetheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evrotia.goscreenlock.theme.golockercutetheme.gcm.GcmIntentService;
import com.evrotia.goscreenlock.theme.golockercutetheme.gcm.Push;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import themeserver.ThemeServer;

public class PushTest extends AppTest {

	private String cachedId() {
		// An empty string means no registration id has been cached.
		return app.getSharedPreferences("prefs_gcm", Context.MODE_PRIVATE).getString(Push.PROPERTY_REG_ID, "");
	}

	private void startAndWaitForRegistration() throws Exception {
		launch(splashactivity.class);
		waitUntil(() -> logged("Tme", "Final gcm message"));
	}

	@Test
	public void registersOnceAndAgainForANewVersionCode() throws Exception {
		// Play services counts as present only once this package is installed on the shadow
		// package manager.
		install("com.google.android.gms");
		startAndWaitForRegistration();
		// The log line and the server's record can arrive at different times, so each is awaited.
		waitUntil(() -> ThemeServer.registrations.size() == 1);
		Map<String, String> fields = ThemeServer.registrations.get(0);
		assertEquals(cachedId(), fields.get("r"));
		assertEquals(BasicApplication.deviceLanguage, fields.get("l"));
		// Width and height are joined by an x, so 1080 by 1920 becomes 1080x1920.
		assertEquals(BasicApplication.deviceWidth + "x" + BasicApplication.deviceHeight, fields.get("ds"));

		launch(splashactivity.class);
		// Only idles, because no new registration is expected for an unchanged version code.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ThemeServer.registrations.size());

		// Raising the version code makes the cached id stale, so the next launch registers again.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		startAndWaitForRegistration();
		waitUntil(() -> ThemeServer.registrations.size() == 2);
	}

	@Test
	public void withoutPlayServicesTheErrorDialogShowsAndNothingRegisters() throws Exception {
		launch(splashactivity.class);
		// Without the package, the Play services error dialog is already showing right after
		// launch.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && shadowOf(d).getTitle().toString().contains("Google Play services")));
		assertTrue(logged("Tme", "No valid Google Play Services APK found."));
		assertEquals("", cachedId());
	}

	@Test
	public void offlineRegistrationFailsAndNothingIsCached() throws Exception {
		install("com.google.android.gms");
		offline();
		startAndWaitForRegistration();
		assertTrue(logged("Tme", "Error :SERVICE_NOT_AVAILABLE"));
		assertEquals("", cachedId());
		assertEquals(0, ThemeServer.registrations.size());
	}

	private Notification[] receive(String type) {
		// vibrate 1 and sound 0 should leave only default vibration on the notification, as
		// asserted below.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", type)
				.putExtra("title", "New wallpapers").putExtra("text", "Ten new wallpapers").putExtra("vibrate", "1").putExtra("sound", "0");
		app.sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
		Intent toService = shadowOf((Application) app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), toService.getComponent().getClassName());
		// Running the handler synchronously makes its notification visible immediately afterwards.
		Robolectric.buildIntentService(GcmIntentService.class, toService).create().handleIntent();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().toArray(new Notification[0]);
	}

	@Test
	public void anUpdateMessageBecomesANotificationThatOpensTheUpdateScreen() {
		Notification[] posted = receive("update");
		assertEquals(1, posted.length);
		assertEquals("New wallpapers", posted[0].extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Ten new wallpapers", posted[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.DEFAULT_VIBRATE, posted[0].defaults);
		Intent opens = shadowOf(posted[0].contentIntent).getSavedIntent();
		assertEquals(AppUpdateActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void aMessageOfAnotherTypePostsNothing() {
		// Only update messages post a notification. The receiver still starts the service for
		// other types, since receive asserts that start.
		assertEquals(0, receive("promo").length);
	}
}
