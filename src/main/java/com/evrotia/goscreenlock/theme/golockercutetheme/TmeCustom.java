/*
 * Runs two button actions by id. Any id ending in onBackPressed finishes the calling activity.
 * set_wallpaper_button makes the page shown in the wallpaper screen the system wallpaper. A
 * bundled wallpaper is set directly from its resource id. A remote one is first downloaded through
 * the shared Picasso instance and is set when the bitmap arrives. Any other id does nothing here.
 */
package com.evrotia.goscreenlock.theme.golockercutetheme;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.evrotia.goscreenlock.theme.golockercutetheme.net.NetService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;

/**
 * The actions of the ids that Tme.buttonAction does not handle itself.
 */
public class TmeCustom {
	private static final String TAG = "TmeCustom";
	// Picasso keeps only a weak reference to its target.
	private static Target wallpaperTarget;

	public static void doButtonAction(final Context context, String buttonID) {
		// The suffix test covers every screen's back key, such as splashactivityonBackPressed and
		// wallpaperonBackPressed.
		if (buttonID.endsWith("onBackPressed")) {
			((Activity) context).finish();
		} else if (buttonID.equals("set_wallpaper_button")) {
			wallpaper screen = (wallpaper) context;
			int position = screen.pager.getCurrentItem();
			try {
				if (screen.urls == null) {
					WallpaperManager.getInstance(context).setResource(screen.bundled.getResourceId(position, 0));
				} else {
					wallpaperTarget = new Target() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
							try {
								WallpaperManager.getInstance(context).setBitmap(bitmap);
							} catch (IOException ex) {
								Log.e(TAG, "setBitmap", ex);
							}
						}

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {
							Log.e(TAG, "wallpaper download failed");
						}

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {
						}
					};
					// Uses the pager position to index the remote settings' newWallpapers list, so
					// that list must match the order of the URLs shown.
					NetService.getPicasso().load(BasicApplication.remoteSettings.newWallpapers.get(position)).into(wallpaperTarget);
				}
			} catch (IOException ex) {
				Log.e(TAG, "setResource", ex);
			}
		}
	}
}
