/*
 * Shows one wallpaper per page in a ViewPager. It uses remote URLs when the intent sets
 * use_wp_from_net and carries wp_urls, and otherwise the bundled wallpapers array. TmeCustom reads
 * the package-visible pager, urls and bundled fields to set the current page as the wallpaper.
 * Taps and back presses reach Tme by id name, and onResume replays any action Tme left pending.
 */
package com.evrotia.goscreenlock.theme.golockercutetheme;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.golockercutetheme.net.NetService;

/**
 * The wallpapers, one at a time: the bundled "wallpapers" array, or the remote thumbnails when
 * the splash hands them on.
 */
public class wallpaper extends Activity {
	private Tme tme;
	ViewPager pager;
	String[] urls;
	TypedArray bundled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tme = new Tme(this);
		tme.onCreate(R.layout.wallpaper);
		if (getIntent().getBooleanExtra("use_wp_from_net", false)) {
			// If the flag is set but wp_urls is missing, this stays null and the bundled array is
			// used everywhere.
			urls = getIntent().getStringArrayExtra("wp_urls");
		}
		// Loaded in both modes. A missing entry gives resource id 0 through the default argument.
		bundled = getResources().obtainTypedArray(R.array.wallpapers);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return (urls != null) ? urls.length : bundled.length();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(wallpaper.this);
				if (urls != null) {
					NetService.getPicasso().load(urls[position]).into(image);
				} else {
					image.setImageResource(bundled.getResourceId(position, 0));
				}
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's object is its ImageView, so identity is the match.
				return view == object;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(tme.doActionOnResume)) {
			tme.buttonAction(tme.doActionOnResume, false);
		}
	}

	@Override
	public void onBackPressed() {
		tme.clickDecision("wallpaperonBackPressed", null);
	}

	public void onClick(View v) {
		tme.clickDecision(getResources().getResourceEntryName(v.getId()), v);
	}
}
