/*
 * Reaches the wallpaper screen as a user does: after loading, tapping the see-wallpapers button on
 * the splash activity must start it, and it is launched with that intent. Offline, two bundled
 * wallpapers fill the pager and the second is set as a resource; otherwise, two thumbnail URLs
 * fill it and setting one must give the system wallpaper a bitmap.
 */
package com.evrotia.goscreenlock.theme.golockercutetheme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.Test;

public class WallpaperTest extends AppTest {

	private wallpaper openFromSplash() throws Exception {
		splashactivity splash = launch(splashactivity.class);
		waitForLoading(splash);
		tap(splash, R.id.see_wallpapers);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		// Only the target class is checked here; the screen itself is then built from the captured
		// intent.
		assertEquals(wallpaper.class.getName(), intent.getComponent().getClassName());
		return launch(wallpaper.class, intent);
	}

	@Test
	public void settingTheSecondBundledWallpaper() throws Exception {
		offline();
		wallpaper screen = openFromSplash();
		assertEquals(2, screen.pager.getAdapter().getCount());
		screen.pager.setCurrentItem(1);
		tap(screen, R.id.set_wallpaper_button);
		// Page index 1 is the second wallpaper, so wallpaper2 must be set and wallpaper1 must not
		// be.
		assertTrue(WallpaperManager.getInstance(app).hasResourceWallpaper(R.drawable.wallpaper2));
		assertFalse(WallpaperManager.getInstance(app).hasResourceWallpaper(R.drawable.wallpaper1));
	}

	@Test
	public void theServersWallpapersShowAsThumbnailsAndSetTheFullImage() throws Exception {
		// no interstitial is ready before the actions
		othersettings().put("interstitialOnCreate", "none");
		othersettings().putArray("interstitialOrder").add("custom");
		wallpaper screen = openFromSplash();
		assertArrayEquals(new String[] { "/thumb1.png", "/thumb2.png" }, paths(screen.urls));
		waitUntil(() -> ((ImageView) screen.pager.getChildAt(0)).getDrawable() != null);
		screen.pager.setCurrentItem(1);
		tap(screen, R.id.set_wallpaper_button);
		waitUntil(() -> shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
		Bitmap set = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(0xFFBF360C, set.getPixel(0, 0));
		assertEquals(36, set.getWidth());

		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	private static String[] paths(String[] urls) {
		String[] paths = new String[urls.length];
		for (int i = 0; i < urls.length; i++) {
			paths[i] = urls[i].substring(urls[i].lastIndexOf('/'));
		}
		return paths;
	}
}
