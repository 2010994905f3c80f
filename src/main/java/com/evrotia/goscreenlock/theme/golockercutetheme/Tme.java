/*
 * Coordinates an activity's start-up screen with ad loading, remote settings and analytics.
 * phaseOne sets the content view and creates the interstitial and MobileCore hooks. phaseTwo
 * requests the banner and, on the splash and update screens, the remote settings with a 20-second
 * fallback timer. Each async source reports through ready(), which records it in isReady and, once
 * remote settings and the chosen start-up interstitial are both in, calls everythingReady to
 * reveal the screen a single time. clickDecision routes taps either to showInterstitial or
 * straight to buttonAction, and closeInterstitial later runs the deferred action, with settings
 * held in static BasicApplication fields.
 */
package com.evrotia.goscreenlock.theme.golockercutetheme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.OnReadyListener;
import com.evrotia.goscreenlock.theme.golockercutetheme.net.NetService;
import com.evrotia.goscreenlock.theme.golockercutetheme.net.response.ButtonResponse;
import com.evrotia.goscreenlock.theme.golockercutetheme.net.response.SettingsResponse;
import com.evrotia.goscreenlock.theme.golockercutetheme.utils.IntentUtils;
import com.lordaren.utils.MLog;
import com.lordaren.utils.Utils;
import com.tmeloading.LoadingFinishedCallback;
import com.tmeloading.LoadingFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * State is held as strings such as "loading" and "ready" and boxed flags, assigned from literals
 * in this class and shared by the ad listeners, network callbacks and click handlers of this one
 * instance.
 */
public class Tme {
	private static final String TAG = "Tme";
	private final Context myContext;
	private final Activity myActivity;
	private InterstitialAd admobInterstitial;
	private CustomAlertDialog mDialog;
	private SharedPreferences sharedPref;
	private long timeOfEulaShow;
	private long timeStartLoading;
	private String className;
	/**
	 * Counts taps per caller id; once a caller reaches three, clickDecision skips the interstitial
	 * and runs the action directly.
	 */
	private Map<String, Integer> buttonclicks = new HashMap<String, Integer>();
	/**
	 * True while an interstitial is on screen; showInterstitial does nothing while it is set and
	 * closeInterstitial clears it.
	 */
	public Boolean adVisible = false;
	/**
	 * Set from connectivity in phaseOne; when true no interstitial is attempted.
	 */
	private Boolean disableAds = false;
	/**
	 * Holds a button id that buttonAction stored instead of running because doOnResume was true;
	 * emptied when an action runs directly.
	 */
	public String doActionOnResume = "";
	/**
	 * Set when back is pressed before loading completes, so the start-up interstitial is not shown
	 * after the forced reveal.
	 */
	public Boolean skip_oncreate_interstitial = false;
	/**
	 * "loading" while a request is out, "ready" after onAdLoaded, "none" after a failure;
	 * showInterstitial reloads when it is neither ready nor loading.
	 */
	private String admobInterstitialState = "";
	/**
	 * When "show", the admob listener calls showInterstitial as soon as a load finishes; reset to
	 * empty after a success.
	 */
	private String admobOnLoad = "";
	/**
	 * Set if phaseOne's setup threw; it removes mobilecore from the interstitial order and
	 * suppresses the stickee.
	 */
	private Boolean mobilecore_error = false;
	private String mobilecoreInterstitialState = "";
	/**
	 * Becomes "ready" only when the custom image has been drawn into its view.
	 */
	private String customInterstitialState = "loading";
	/**
	 * Caller id whose action runs when the interstitial closes; buttonAction resets it to empty.
	 */
	private String interstitialCaller;
	/**
	 * Incremented each time showInterstitial finds no ad ready.
	 */
	private int adsStillLoading = 0;
	/**
	 * Number of remote buttons; values above three still fill only the three views.
	 */
	public Integer dynamicButtonCount = 0;
	public Button btn1, btn2, btn3;
	private Boolean hasConnection = true;

	/**
	 * The context is cast to Activity here, so a non-activity context throws ClassCastException at
	 * construction.
	 */
	public Tme(Context context) {
		this.myContext = context;
		this.myActivity = (Activity) this.myContext;
		this.sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void onPause() {
	}

	public void onBackPressed() {
	}

	/**
	 * Runs both phases back to back with the slider layout; since both are public, a screen can
	 * also call them separately.
	 */
	public void onCreate(final int layoutID) {
		phaseOne(layoutID, true);
		phaseTwo();
	}

	/**
	 * Must run before phaseTwo, which loads admobInterstitial at once. If any step throws, the
	 * content view is still set, without the slider, and mobilecore_error disables that network
	 * for this screen.
	 */
	public void phaseOne(final int layoutID, boolean withMCSlider) {
		this.timeStartLoading = System.nanoTime();
		try {
			if (Utils.isOnline(myContext)) {
				hasConnection = true;
			} else {
				hasConnection = false;
			}
			// With no network all ads are disabled for this screen, so clicks go straight to
			// buttonAction.
			disableAds = !hasConnection;
			// getIdentifier returns 0 when no array resource named wallpapers exists, so this is
			// true only when the app bundles a local wallpaper list.
			local_wp_array = (this.myActivity.getResources().getIdentifier("wallpapers", "array", this.myActivity.getPackageName()) > 0);
			// The simple class name drives the screen-specific branches, e.g. "splashactivity" or
			// "AppUpdateActivity".
			this.className = this.myContext.getClass().getSimpleName();
			// CREATE AN INTERSTITIAL OBJECT
			this.admobInterstitial = new InterstitialAd(this.myActivity);
			this.admobInterstitial.setAdUnitId(this.myContext.getString(R.string.admob_interstitial_id));
			this.admobInterstitial.setAdListener(new TmeAdListener());

			// INIT MOBILECORE
			MobileCore.init(this.myActivity, this.myActivity.getString(R.string.mobilecore_dev_hash), MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.ALL_UNITS);

			// The offerwall serves as the MobileCore interstitial; its readiness feeds both
			// showInterstitial and the ready() bookkeeping.
			MobileCore.setOfferwallReadyListener(new OnReadyListener() {
				@Override
				public void onReady(MobileCore.AD_UNITS adUnit) {
					if (adUnit.equals(MobileCore.AD_UNITS.OFFERWALL)) {
						mobilecoreInterstitialState = "ready";
						ready("mobilecore", "OK");
					}
				}
			});
			// The slider wraps the layout, so setContentView is not called again in this branch.
			if (withMCSlider == true) {
				MobileCore.getSlider().setContentViewWithSlider(this.myActivity, layoutID);
			} else {
				this.myActivity.setContentView(layoutID);
			}
		} catch (Exception ex) {
			this.trackException(ex);
			Log.e(TAG, "MOBILECORE_ERROR ERROR", ex);
			this.myActivity.setContentView(layoutID);
			this.mobilecore_error = true;
		}
	}

	/**
	 * Only the splash and update screens fetch remote settings and wait for readiness; other
	 * screens just get their ads loaded.
	 */
	public void phaseTwo() {
		this.loadAdmobInterstitial();

		//LOAD GOOGLE ADVIEW
		try {
			// A failure here, such as a layout without adView, is reported to analytics and does
			// not stop the rest.
			AdView adView = (AdView) this.myActivity.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception ex) {
			this.trackException(ex);
		}

		if (("splashactivity".equals(className)) || ("AppUpdateActivity".equals(className))) {
			String remoteCallId;
			if ("splashactivity".equals(className)) {
				remoteCallId = "settings";
			} else {
				remoteCallId = "update";
			}
			// Both requests share remoteCallback, which stores the result and marks remoteSettings
			// ready.
			if (hasConnection == true) {

				if (remoteCallId.equals("settings")) {
					NetService.getRestApi("cdn").getSettings(3631, BasicApplication.deviceLanguage, BasicApplication.deviceCountry, BasicApplication.carrierName, 5530, BasicApplication.deviceWidth + "x" + BasicApplication.deviceHeight, "generic", remoteCallback);
				}
				if (remoteCallId.equals("update")) {
					NetService.getRestApi("cdn").getUpdates(3631, BasicApplication.deviceLanguage, BasicApplication.deviceCountry, BasicApplication.carrierName, 5530, BasicApplication.deviceWidth + "x" + BasicApplication.deviceHeight, "generic", remoteCallback);
				}
				// Safety net: after 20 seconds forceReady reveals the screen whatever has loaded;
				// everythingReady's guard flag makes a second reveal a no-op.
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					public void run() {
						ready("forceReady", "timerTimeout");
					}
				};
				handler.postDelayed(runnable, 20000);
			} else {
				// Without a connection nothing will arrive, so the screen is revealed at once with
				// default settings.
				ready("forceReady", "noInternet");
			}

			// The listener stays registered, so it runs on every layout pass of baseView.
			final ViewTreeObserver vto = this.myActivity.findViewById(R.id.baseView).getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (hasConnection == true) {
						int[] location = new int[2];
						DisplayMetrics dm = myActivity.getResources().getDisplayMetrics();
						int screenHeight = dm.heightPixels;
						int usableHeight = myActivity.findViewById(R.id.baseView).getMeasuredHeight();
						// Height of the slider's trigger zone: 80 scaled by horizontal dpi over
						// the default density, e.g. 80 px at 160 xdpi and 160 px at 320 xdpi.
						int triggerSliderHeight = Math.round(80 * (dm.xdpi / DisplayMetrics.DENSITY_DEFAULT));
						// The zone is centred in the usable area, and adding screenHeight -
						// usableHeight converts to the screen coordinates that getLocationOnScreen
						// reports. Example: screen 1280, usable 1200, trigger 160 gives top
						// 600-80+80 = 600 and bottom 760.
						int mcSliderTop = Math.round((usableHeight / 2) - (triggerSliderHeight / 2)) + screenHeight - usableHeight;
						int mcSliderBottom = Math.round((usableHeight / 2) + (triggerSliderHeight / 2)) + screenHeight - usableHeight;
						AdView googleAdView = (AdView) myActivity.findViewById(R.id.adView);
						int adHeight = googleAdView.getMeasuredHeight();
						googleAdView.getLocationOnScreen(location);
						int adTop = location[1];
						int adBottom = adTop + adHeight;
						// push the content up when the banner overlaps the slider handle area
						int deltapx = 1;
						// Overlap counts only when a banner edge lies strictly inside the zone;
						// with that zone, a banner from 700 to 800 gives deltapx 800-600 = 200.
						if (((adTop > mcSliderTop) && (adTop < mcSliderBottom))
						 || ((adBottom > mcSliderTop) && (adBottom < mcSliderBottom))) {
							deltapx = adBottom - mcSliderTop;
						}
						// The spacer grows by deltapx plus one pixel, 201 px in that example;
						// deltapx stays 1 when neither edge overlaps, so nothing changes.
						if (deltapx > 1) {
							View extraBottomMargin = myActivity.findViewById(R.id.extraBottomMargin);
							extraBottomMargin.getLayoutParams().height = extraBottomMargin.getLayoutParams().height + deltapx + 1;
							extraBottomMargin.requestLayout();
						}
					}
				}
			});

		}

	}

	/**
	 * Caller is a string id such as a button name or a class name plus "onBackPressed". Back on
	 * the splash or update screen first hides an active loading module or forces the reveal; any
	 * other tap is counted and either shows an interstitial or runs its action.
	 */
	public void clickDecision(String caller, final View v) {

		Log.d(TAG, "clickDecision caller = " + caller);

		if ((caller.equals("splashactivityonBackPressed")) || (caller.equals("AppUpdateActivityonBackPressed"))) {
			Boolean toRet = false;
			// A back press while the loading overlay is up only hides it and consumes the press.
			if ((myActivity instanceof LoadingFunctions) && (((LoadingFunctions) myActivity).getLoadingModule().isActive())) {
				((LoadingFunctions) myActivity).getLoadingModule().hideNow();
				toRet = true;
			}
			// Back before loading finishes shows the double-back hint, forces the reveal and
			// blocks the start-up interstitial; the press is consumed, so only a later press
			// reaches the normal path.
			if (everythingReadyAlreadyExecuted == false) {
				Toast.makeText(myContext, R.string.double_back_to_exit, Toast.LENGTH_SHORT).show();
				skip_oncreate_interstitial = true;
				ready("forceReady", "backPressedBeforeLoadComplete");
				toRet = true;
			}
			if (toRet) {
				return;
			}
		}

		if (caller.equals("eula_yes")) {
			acceptEula();
		} else if (caller.equals("eula_no")) {
			rejectEula();
		} else {
			// Counts live as long as this instance; the third and later taps on the same id skip
			// ads.
			Integer counter = this.buttonclicks.get(caller);
			if (counter == null) {
				counter = 1;
			} else {
				counter++;
			}
			this.buttonclicks.put(caller, counter);

			// Back on the wallpaper screen always qualifies for an interstitial; elsewhere the
			// remote interstitialOnBack flag decides, read from customRemoteSettings, which
			// processRemoteSettings must have filled.
			Boolean showOnBack = false;
			if (caller.equals("wallpaperonBackPressed")) {
				showOnBack = true;
			} else {
				showOnBack = BasicApplication.customRemoteSettings.interstitialOnBack;
			}
			Log.e(TAG, (showOnBack ? "BACK IS ON" : "BACK IS OFF"));
			// Only the set-wallpaper action runs at the moment the ad opens rather than after it
			// closes.
			Boolean doActionBehindInterstitial = false;
			if (caller.equals("set_wallpaper_button")) {
				doActionBehindInterstitial = true;
			}

			// Remote buttons, the banner and the custom interstitial image open their tagged URL
			// and never trigger an ad.
			if (caller.equals("btn1") || caller.equals("btn2") || caller.equals("btn3") || caller.equals("remote_banner") || caller.equals("interstitial_image")) {
				remoteButtonClick(v);
			} else if (caller.equals("interstitial_close")) {
				customInterstitialClose();
			} else if ((disableAds == true) || (counter >= 3) || ((caller.indexOf("onBackPressed") != -1) && (showOnBack == false))) {
				buttonAction(caller, false);
			} else {
				showInterstitial(caller, doActionBehindInterstitial);
			}
		}
	}

	/**
	 * The state is set before the request so showInterstitial won't start a second load while this
	 * one is pending; the listener moves it to "ready" or "none".
	 */
	public void loadAdmobInterstitial() {
		admobInterstitialState = "loading";
		AdRequest adRequest = new AdRequest.Builder().build();
		admobInterstitial.loadAd(adRequest);
	}

	/**
	 * Builds a candidate list from the remote interstitialOrder, drops networks whose ad isn't
	 * ready and shows the first survivor; does nothing while an ad is visible or ads are disabled.
	 * With none ready the caller's action runs at once; otherwise it runs from closeInterstitial,
	 * and also now when doActionBehindInterstitial is true.
	 */
	public void showInterstitial(String caller, Boolean doActionBehindInterstitial) {
		if ((adVisible == false) && (disableAds == false)) {
				// A copy, since the start-up choice is inserted at the front and entries are
				// removed while iterating.
				ArrayList<String> order = new ArrayList<String>(Arrays.asList(BasicApplication.customRemoteSettings.interstitialOrder));
				// On the splash or update screen the remote interstitialOnCreate network is tried
				// first, e.g. order [admob, mobilecore] with onCreate custom becomes [custom,
				// admob, mobilecore].
				if ((caller.equals("onCreate")) && ((className.equals("splashactivity")) || (className.equals("AppUpdateActivity")))) {
					order.add(0, BasicApplication.customRemoteSettings.interstitialOnCreate);
					// this is to fix when you want to close the activity on create with a double back only.
					// if during the onCreate interstitial we force ready it will show it anyway.
					if (skip_oncreate_interstitial == true) {
						return;
					}
				}
				// Removing through the iterator avoids ConcurrentModificationException. An admob
				// entry that is not ready also starts a reload unless one is pending, so a later
				// call may find it ready.
				Iterator<String> it = order.iterator();
				while (it.hasNext()) {
					String next = it.next();
					if (("mobilecore".equals(next)) && ((mobilecore_error == true) || (mobilecoreInterstitialState != "ready"))) {
						it.remove();
					}
					if (("admob".equals(next)) && (admobInterstitialState != "ready")) {
						it.remove();
						if (("loading".equals(admobInterstitialState)) == false) {
							loadAdmobInterstitial();
						}
					}
					if (("custom".equals(next)) && (customInterstitialState != "ready")) {
						it.remove();
					}
				}
				// Example: [custom, admob] with only admob ready leaves [admob], so admob is
				// shown; an empty list gives noneReady.
				String adToShow = "noneReady";
				if (order.size() > 0) {
					adToShow = order.get(0);
				}

				// Every attempt, noneReady included, is tracked as an event categorised by screen
				// and caller.
				if ((adToShow.equals("mobilecore")) && (mobilecoreInterstitialState != "ready")) {
					trackEvent(className + "-inter." + caller, "show", adToShow + "-fallback", null);
				} else {
					trackEvent(className + "-inter." + caller, "show", adToShow, null);
				}

				Log.e(TAG, "SHOW INTERSTITIAL should show: " + adToShow);
				if (adToShow.equals("admob")) {
					this.admobInterstitial.show();
					adVisible = true;
				}
				if (adToShow.equals("mobilecore")) {
					// The offerwall's confirmation callback closes through closeInterstitial
					// without deferring the action to onResume.
					MobileCore.showOfferWall(myActivity, new CallbackResponse() {
						@Override
						public void onConfirmation(CallbackResponse.TYPE arg0) {
							closeInterstitial(false);
						}
					});
					adVisible = true;
				}
				if (adToShow.equals("custom")) {
					customInterstitialShow();
					adVisible = true;
				}

				// Stored after the show call so the close path can run this caller's action; the
				// admob listener also reads it on close and on click.
				interstitialCaller = caller;
				if (adToShow.equals("noneReady")) {
					adsStillLoading++;
					buttonAction(interstitialCaller, false);
				} else if ((doActionBehindInterstitial != null) && (doActionBehindInterstitial.booleanValue() == true)) {
					buttonAction(caller, false);
				}
		}
	}

	/**
	 * Reached from every interstitial's close path. Hides the loading overlay if still active and
	 * clears adVisible so further ads may show, then passes the pending caller to buttonAction;
	 * triggersOnResume true only stores other ids for onResume, while the ids buttonAction handles
	 * itself still run at once.
	 */
	public void closeInterstitial(Boolean triggersOnResume) {
		if ((myActivity instanceof LoadingFunctions) && (((LoadingFunctions) myActivity).getLoadingModule().isActive())) {
			((LoadingFunctions) myActivity).getLoadingModule().hideNow();
		}
		adVisible = false;
		if (triggersOnResume) {
			buttonAction(interstitialCaller, true);
		} else {
			buttonAction(interstitialCaller, false);
		}
	}

	/**
	 * remote_wp_array is computed in everythingReady; when set, the selector receives the
	 * thumbnail URL list and a flag to load from the network.
	 */
	public void openWallpaperSelector() {
		Intent intent = new Intent(myActivity, wallpaper.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (remote_wp_array == true) {
			intent.putExtra("use_wp_from_net", true);
			String[] urls = BasicApplication.remoteSettings.thumbWallpapers.toArray(new String[0]);
			intent.putExtra("wp_urls", urls);
		}
		myActivity.startActivity(intent);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET keeps the opened page out of this app's task when the
	 * task is reset from the launcher.
	 */
	public void openBrowserURL(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		browserIntent.setData(Uri.parse(url));
		this.myContext.startActivity(browserIntent);
	}

	/**
	 * Same intent as openBrowserURL; startActivity throws ActivityNotFoundException if no app
	 * handles the URL.
	 */
	public void openStoreURL(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.setData(Uri.parse(url));
		this.myContext.startActivity(intent);
	}

	/**
	 * Points the store at this package's own listing.
	 */
	public void openThemeURL() {
		openStoreURL("market://details?id=" + this.myContext.getPackageName());
	}

	public void openDeveloperURL() {
		openStoreURL(this.myContext.getString(R.string.developer_store_url));
	}

	/**
	 * The four built-in ids run immediately whatever doOnResume says; any other id is either
	 * stored in doActionOnResume or handed to TmeCustom.doButtonAction.
	 */
	public void buttonAction(String buttonID, Boolean doOnResume) {
		interstitialCaller = "";
		// The context is cast to splashactivity here, so this id must only come from that screen.
		if (buttonID.equals("set_theme_go")) {
			((splashactivity) myContext).ApplyTheme();
		} else if (buttonID.equals("store_view_theme")) {
			openThemeURL();
		} else if ((buttonID.equals("store_view_developer")) || (buttonID.equals("store_view_developer_2"))) {
			openDeveloperURL();
		} else if (buttonID.equals("see_wallpapers")) {
			openWallpaperSelector();
		} else if (doOnResume == true) {
			// the action is remembered and executed later from onResume
			doActionOnResume = buttonID;
		} else {
			doActionOnResume = "";
			TmeCustom.doButtonAction(myContext, buttonID);
		}
	}

	/**
	 * The view's tag, set by processRemoteSettings, is cast to ButtonResponse; a tag without a URL
	 * does nothing, and a missing id is tracked as "not set".
	 */
	public void remoteButtonClick(View btn) {
		ButtonResponse btnDetails = (ButtonResponse) btn.getTag();
		if (!TextUtils.isEmpty(btnDetails.url)) {
			trackEvent("REMOTE_BUTTON_CLICK", (!TextUtils.isEmpty(btnDetails.id)) ? btnDetails.id : "not set", btnDetails.url, null);
			Intent intent = IntentUtils.newBrowserIntent(btnDetails.url);
			myActivity.startActivity(intent);
		}
	}

	/**
	 * Hides the custom overlay before the shared close logic runs the pending action.
	 */
	public void customInterstitialClose() {
		myActivity.findViewById(R.id.interstitial_custom).setVisibility(View.GONE);
		closeInterstitial(false);
	}

	public void customInterstitialShow() {
		myActivity.findViewById(R.id.interstitial_custom).setVisibility(View.VISIBLE);
	}

	/**
	 * Only records the show time used for the elapsed figure in the accept and reject events, and
	 * tracks a show event.
	 */
	public void showEula() {
		timeOfEulaShow = System.currentTimeMillis();
		trackEvent(className + "-EULA", "show", null, null);
	}

	public void hideEula() {
		onHideEula();
	}

	/**
	 * Persists eulaDecision as 1 synchronously with commit and tracks elapsed seconds. Example:
	 * shown at 10000 ms and accepted at 14500 ms gives 4500/1000 = 4 by integer division before
	 * the round.
	 */
	public void acceptEula() {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("eulaDecision", 1);
		editor.commit();
		trackEvent(className + "-EULA", "accept", "timeElapsed", Long.valueOf(Math.round((System.currentTimeMillis() - timeOfEulaShow) / 1000)));
		hideEula();
	}

	/**
	 * Rejection stores nothing, so any saved decision stays as it was.
	 */
	public void rejectEula() {
		trackEvent(className + "-EULA", "reject", "timeElapsed", Long.valueOf(Math.round((System.currentTimeMillis() - timeOfEulaShow) / 1000)));
		hideEula();
	}

	/**
	 * Hiding the EULA triggers the start-up interstitial on every screen except wallpaper; the
	 * null flag means its action runs only after the ad closes or when none is ready.
	 */
	public void onHideEula() {
		if (!className.equals("wallpaper")) {
			showInterstitial("onCreate", null);
		}
	}

	public void showRatingNotification() {
	}

	public void launcherInstalled() {
		// Tracked only; nothing is shown when the launcher is already present.
		trackEvent("LAUNCHER_INSTALLED", this.myContext.getString(R.string.googleplay_launcher_url), "DO_NOTHING", null);
	}

	public void launcherRequired() {
		trackEvent("LAUNCHER_REQUIRED", this.myContext.getString(R.string.googleplay_launcher_url), "SHOW_POPUP", null);
		showLauncherDownloadPopup();
	}

	/**
	 * Download tracks and opens the launcher search URL, not now only tracks; CustomAlertDialog
	 * finishes the activity on any key press.
	 */
	public void showLauncherDownloadPopup() {
		mDialog = new CustomAlertDialog(this.myContext);
		mDialog.setTitle(R.string.dialogtitle);
		mDialog.setMessage(this.myContext.getResources().getString(R.string.dialogcontent));
		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.myContext.getResources().getString(R.string.dialogdownload), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				trackEvent("LAUNCHER_REQUIRED", Tme.this.myContext.getString(R.string.googleplay_launcher_url), "DOWNLOAD", null);
				openBrowserURL(myContext.getString(R.string.googlesearch_launcher_url));
			}
		});
		this.mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.myContext.getResources().getString(R.string.dialognotnow), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				trackEvent("LAUNCHER_REQUIRED", Tme.this.myContext.getString(R.string.googleplay_launcher_url), "CANCEL", null);
			}
		});
		mDialog.show();
	}

	/**
	 * Any key press reaching the dialog, back included, is handled normally and then finishes the
	 * host activity.
	 */
	class CustomAlertDialog extends AlertDialog {
		public CustomAlertDialog(Context context) {
			super(context);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean ret = super.onKeyDown(keyCode, event);
			myActivity.finish();
			return ret;
		}
	}

	/**
	 * Merges downloaded settings with defaults into the static BasicApplication fields: empty
	 * values in othersettings are filled from defaultRemoteSettings, and a null download is
	 * replaced whole. It labels and tags up to three remote buttons, loads the banner and starts
	 * the custom interstitial download. It must run before clickDecision or ready read
	 * customRemoteSettings.
	 */
	public void processRemoteSettings() {

		if (BasicApplication.remoteSettings != null) {
			if (BasicApplication.remoteSettings.buttons != null) {

				// Buttons are labelled and tagged here but stay hidden until everythingReady; an
				// exception skips the remaining buttons and is only tracked.
				dynamicButtonCount = BasicApplication.remoteSettings.buttons.size();
				try {

					if (dynamicButtonCount >= 1) {
						btn1 = (Button) myActivity.findViewById(R.id.btn1);
						ButtonResponse btnResp = BasicApplication.remoteSettings.buttons.get(0);
						btn1.setText(btnResp.label);
						btn1.setTag(btnResp);
					}

					if (dynamicButtonCount >= 2) {
						btn2 = (Button) myActivity.findViewById(R.id.btn2);
						ButtonResponse btnResp = BasicApplication.remoteSettings.buttons.get(1);
						btn2.setText(btnResp.label);
						btn2.setTag(btnResp);
					}

					if (dynamicButtonCount >= 3) {
						btn3 = (Button) myActivity.findViewById(R.id.btn3);
						ButtonResponse btnResp = BasicApplication.remoteSettings.buttons.get(2);
						btn3.setText(btnResp.label);
						btn3.setTag(btnResp);
					}

				} catch (Exception ex) {
					trackException(ex);
				}

			}
			// The banner shows only when both an image source and a target URL are given; its tag
			// lets remoteButtonClick open the URL.
			if (BasicApplication.remoteSettings.banner != null) {
				ImageView mBanner = (ImageView) myActivity.findViewById(R.id.remote_banner);
				if (!TextUtils.isEmpty(BasicApplication.remoteSettings.banner.src) && (!TextUtils.isEmpty(BasicApplication.remoteSettings.banner.url))) {
					mBanner.setVisibility(View.VISIBLE);
					mBanner.setTag(BasicApplication.remoteSettings.banner);
					NetService.getPicasso().load(BasicApplication.remoteSettings.banner.src).into(mBanner);
				}
			}
			if (BasicApplication.remoteSettings.othersettings != null) {
				BasicApplication.customRemoteSettings = BasicApplication.remoteSettings.othersettings;
				// An empty start-up choice takes the default, and "custom" without a usable src
				// and url falls back too, since there would be no image to show.
				if (TextUtils.isEmpty(BasicApplication.customRemoteSettings.interstitialOnCreate)) {
					BasicApplication.customRemoteSettings.interstitialOnCreate = BasicApplication.defaultRemoteSettings.othersettings.interstitialOnCreate;
				}
				if ("custom".equals(BasicApplication.customRemoteSettings.interstitialOnCreate) && ((BasicApplication.remoteSettings.customInterstitial == null) || ((TextUtils.isEmpty(BasicApplication.remoteSettings.customInterstitial.src)) || (TextUtils.isEmpty(BasicApplication.remoteSettings.customInterstitial.url))))) {
					BasicApplication.customRemoteSettings.interstitialOnCreate = BasicApplication.defaultRemoteSettings.othersettings.interstitialOnCreate;
				}
				if (BasicApplication.customRemoteSettings.interstitialOnBack == null) {
					BasicApplication.customRemoteSettings.interstitialOnBack = BasicApplication.defaultRemoteSettings.othersettings.interstitialOnBack;
				}
				// Without an order, showInterstitial would only ever have the start-up entry to
				// try, so the default order is used.
				if ((BasicApplication.customRemoteSettings.interstitialOrder == null) || (BasicApplication.customRemoteSettings.interstitialOrder.length == 0)) {
					BasicApplication.customRemoteSettings.interstitialOrder = BasicApplication.defaultRemoteSettings.othersettings.interstitialOrder;
				}
			} else {
				Log.e(TAG, "IS NULL BasicApplication.remoteSettings.othersettings");
				// Both the download's and the working reference point at the default settings
				// object.
				BasicApplication.customRemoteSettings = BasicApplication.remoteSettings.othersettings = BasicApplication.defaultRemoteSettings.othersettings;
			}
		} else {
			// Reached when nothing was downloaded, for example from the failure callback; defaults
			// are used as they are.
			BasicApplication.remoteSettings = BasicApplication.defaultRemoteSettings;
			BasicApplication.customRemoteSettings = BasicApplication.remoteSettings.othersettings;
		}

		// DOWNLOAD THE CUSTOM INTERSTITIAL
		if ("custom".equals(BasicApplication.customRemoteSettings.interstitialOnCreate)) {
			customInterstitialState = "loading";
			if ((BasicApplication.remoteSettings.customInterstitial != null) && (!TextUtils.isEmpty(BasicApplication.remoteSettings.customInterstitial.src)) && (!TextUtils.isEmpty(BasicApplication.remoteSettings.customInterstitial.url))) {
				final ImageView mInterstitialImage = (ImageView) myActivity.findViewById(R.id.interstitial_image);
				mInterstitialImage.setTag(BasicApplication.remoteSettings.customInterstitial);
				// Picasso calls back once the image is in the view; on error the start-up choice
				// reverts to the default and customInterstitial is still reported ready so loading
				// can finish.
				NetService.getPicasso().load(BasicApplication.remoteSettings.customInterstitial.src).into(mInterstitialImage, new com.squareup.picasso.Callback() {

					@Override
					public void onSuccess() {
						customInterstitialState = "ready";
						ready("customInterstitial", "OK");
					}

					@Override
					public void onError() {
						BasicApplication.customRemoteSettings.interstitialOnCreate = BasicApplication.defaultRemoteSettings.othersettings.interstitialOnCreate;
						ready("customInterstitial", "useDefault");
					}
				});
			} else {
				// --- NO USABLE CUSTOM INTERSTITIAL, FALL BACK TO THE DEFAULT ---
				BasicApplication.customRemoteSettings.interstitialOnCreate = BasicApplication.defaultRemoteSettings.othersettings.interstitialOnCreate;
			}
		}
	}

	/**
	 * Keyed by the whatIsReady names passed to ready(); a missing key means that source has not
	 * reported yet.
	 */
	public Map<String, Boolean> isReady = new HashMap<String, Boolean>();
	/**
	 * Guards everythingReady so the reveal and loading stop happen a single time per instance.
	 */
	public Boolean everythingReadyAlreadyExecuted = false;
	/**
	 * Set in phaseOne when a bundled wallpaper array exists.
	 */
	public Boolean local_wp_array = false;
	/**
	 * Set in everythingReady when the remote thumbnail and full wallpaper lists are usable.
	 */
	public Boolean remote_wp_array = false;

	/**
	 * Results arriving after the activity started finishing are ignored. On failure the current
	 * BasicApplication.remoteSettings, or defaults if it is null, is processed and remoteSettings
	 * is still reported ready.
	 */
	Callback<SettingsResponse> remoteCallback = new Callback<SettingsResponse>() {

		@Override
		public void success(SettingsResponse o, Response response) {
			if (!myActivity.isFinishing()) {
				Log.e(TAG, "READY NET settings downloaded!");
				BasicApplication.remoteSettings = o;
				processRemoteSettings();
				ready("remoteSettings", "OK");
			}
		}

		@Override
		public void failure(RetrofitError error) {
			if (!myActivity.isFinishing()) {
				processRemoteSettings();
				ready("remoteSettings", "useDefault(ERROR:" + error.getMessage() + ")");
				trackException(error);
			}
		}
	};

	public void stuffIsLoading() {
	}
	
	/**
	 * Reveal needs remoteSettings plus the source named by interstitialOnCreate, or
	 * interstitialOnCreate "none"; forceReady skips the wait, applying defaults first if no
	 * settings were processed. Example: onCreate admob, admob reports first and nothing happens;
	 * remoteSettings then arrives and everythingReady runs.
	 */
	public void ready(String whatIsReady, String extraInfo) {
		// The two parts are joined without a separator, e.g. "admobOK".
		String mergedInfo = whatIsReady + ((extraInfo == null) ? "" : extraInfo);
		Log.e(TAG, "READY " + mergedInfo);
		// Timing is in nanoseconds since phaseOne began.
		this.trackTime("LoadReadyTimers", System.nanoTime() - this.timeStartLoading, whatIsReady, extraInfo);
		if (whatIsReady.equals("forceReady")) {
			if (isReady.get("remoteSettings") == null) {
				BasicApplication.remoteSettings = BasicApplication.defaultRemoteSettings;
				processRemoteSettings();
				isReady.put("remoteSettings", true);
			}
			everythingReady(mergedInfo);
		}
		isReady.put(whatIsReady, true);
		if ((isReady.get("remoteSettings") != null) && (isReady.get("remoteSettings").booleanValue() == true)) {
			if (BasicApplication.customRemoteSettings.interstitialOnCreate.equals("admob") && (isReady.get("admob") != null) && (isReady.get("admob").booleanValue() == true)) {
				everythingReady(mergedInfo);
			}
			if (BasicApplication.customRemoteSettings.interstitialOnCreate.equals("mobilecore") && (isReady.get("mobilecore") != null) && (isReady.get("mobilecore").booleanValue() == true)) {
				everythingReady(mergedInfo);
			}
			// The custom network reports under the key customInterstitial, not custom, so this
			// case checks that key.
			if (BasicApplication.customRemoteSettings.interstitialOnCreate.equals("custom") && (isReady.get("customInterstitial") != null) && (isReady.get("customInterstitial").booleanValue() == true)) {
				everythingReady(mergedInfo);
			}
			if (BasicApplication.customRemoteSettings.interstitialOnCreate.equals("none")) {
				everythingReady(mergedInfo);
			}
		}
	}

	/**
	 * Hides the spinner, shows the apply-theme and wallpaper entries where they apply, reveals the
	 * remote buttons prepared by processRemoteSettings, optionally shows the stickee in portrait,
	 * and stops the loading module, whose finish callback hides the EULA, starting the onCreate
	 * interstitial, and fades out only if no ad is up.
	 */
	public void everythingReady(String tag) {
		if (everythingReadyAlreadyExecuted == false) {
			this.trackTime("LoadReadyTimers", System.nanoTime() - this.timeStartLoading, "LoadCompleteAppReady", tag);
			everythingReadyAlreadyExecuted = true;
			myActivity.findViewById(R.id.loading_circle).setVisibility(View.GONE);
			if (this.className.equals("splashactivity")) {
				myActivity.findViewById(R.id.set_theme_go).setVisibility(View.VISIBLE);
			}
			try {
				// The selector shows thumbWallpapers and sets the newWallpapers entry at the same
				// position, so both lists must be present and of one size. The surrounding catch
				// keeps any exception here from stopping the rest of the reveal.
				remote_wp_array = ((BasicApplication.remoteSettings.thumbWallpapers != null) && (BasicApplication.remoteSettings.newWallpapers != null) && (BasicApplication.remoteSettings.newWallpapers.size() > 0) && (BasicApplication.remoteSettings.thumbWallpapers.size() == BasicApplication.remoteSettings.newWallpapers.size()));
				// The splash screen offers wallpapers from either source; the update screen only
				// from the remote list.
				if (("splashactivity".equals(className)) && ((local_wp_array == true) || (remote_wp_array == true))) {
					myActivity.findViewById(R.id.see_wallpapers).setVisibility(View.VISIBLE);
				}
				if (("AppUpdateActivity".equals(className)) && (remote_wp_array == true)) {
					myActivity.findViewById(R.id.see_wallpapers).setVisibility(View.VISIBLE);
				}
			} catch (Exception ex) {
				this.trackException(ex);
			}
			if (dynamicButtonCount >= 1) {
				btn1.setVisibility(View.VISIBLE);
			}
			if (dynamicButtonCount >= 2) {
				btn2.setVisibility(View.VISIBLE);
			}
			if (dynamicButtonCount >= 3) {
				btn3.setVisibility(View.VISIBLE);
			}
			// The stickee is offered only when MobileCore set up without error and remote settings
			// enable it.
			if ((mobilecore_error == false) && (BasicApplication.customRemoteSettings.showStickee)) {
				DisplayMetrics dm = this.myActivity.getResources().getDisplayMetrics();
				Log.e(TAG, "DM " + dm.heightPixels + "x" + dm.widthPixels);
				// SHOW PLEASE ONLY IF HEIGHT > WIDTH
				if (dm.heightPixels > dm.widthPixels) {
					// The spacer is shown first to reserve room; if the stickee isn't ready, a
					// listener shows it once it is, and any exception here is ignored.
					try {
						this.myActivity.findViewById(R.id.stickeeSpacer).setVisibility(View.VISIBLE);
						if (MobileCore.isStickeeReady()) {
							Log.e(TAG, "stickee already ready");
							MobileCore.showStickee(myActivity);
						} else {
							Log.e(TAG, "stickee already set listener");
							MobileCore.setStickeezReadyListener(new OnReadyListener() {
								@Override
								public void onReady(MobileCore.AD_UNITS adUnit) {
									if (adUnit.equals(MobileCore.AD_UNITS.STICKEEZ)) {
										MobileCore.showStickee(myActivity);
										Log.e(TAG, "stickee callback loaded");
									}
								}
							});
						}
					} catch (Exception ex) {
					}
				}
			}
			MLog.d("everythingReady: stopLoading");
			// Without an active loading module hideEula is not called on this path, so no start-up
			// interstitial is triggered from here.
			if ((myActivity instanceof LoadingFunctions) && (((LoadingFunctions) myActivity).getLoadingModule().isActive())) {
				((LoadingFunctions) myActivity).getLoadingModule().stop(new LoadingFinishedCallback() {
					@Override
					public void onFinished() {
						hideEula();
						if (!adVisible) {
							((LoadingFunctions) myActivity).getLoadingModule().hideWithFade();
						}
					}
				});
			}
		}
	}

	/**
	 * label and value may be null, as several callers pass.
	 */
	public void trackEvent(String category, String action, String label, Long value) {
		EasyTracker easyTracker = EasyTracker.getInstance(myContext);
		easyTracker.send(MapBuilder.createEvent(category, action, label, value).build());
	}
	
	/**
	 * value is in nanoseconds as passed by ready and everythingReady.
	 */
	public void trackTime(String category, Long value, String name, String label) {
		EasyTracker easyTracker = EasyTracker.getInstance(myContext);
		easyTracker.send(MapBuilder.createTiming(category, value, name, label).build());
	}

	/**
	 * Reports a description built for the current thread's name, flagged as non-fatal.
	 */
	public void trackException(Exception ex) {
		EasyTracker easyTracker = EasyTracker.getInstance(myContext);
		easyTracker.send(MapBuilder.createException(new StandardExceptionParser(myContext, null).getDescription(Thread.currentThread().getName(), ex), false).build());
	}

	// You have to extend the abstract ad listener from Google so you can manage
	// the ads.
	private class TmeAdListener extends AdListener {
		@Override
		public void onAdLoaded() {
			admobInterstitialState = "ready";
			ready("admob", "OK");
			if ((admobOnLoad != null) && (admobOnLoad.equals("show"))) {
				showInterstitial(interstitialCaller, null);
			}
			admobOnLoad = "";
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			admobInterstitialState = "none";
			ready("admob", "none");
			if ((admobOnLoad != null) && (admobOnLoad.equals("show"))) {
				showInterstitial(interstitialCaller, null);
			}
		}

		@Override
		public void onAdOpened() {

		}

		@Override
		public void onAdClosed() {
			if (admobInterstitialState != "none") {
				loadAdmobInterstitial();
			}
			closeInterstitial(true);
		}

		@Override
		public void onAdLeftApplication() {
			trackEvent(className + "-inter." + interstitialCaller, "click", "admobInterstitial", null);
		}
	}

}
