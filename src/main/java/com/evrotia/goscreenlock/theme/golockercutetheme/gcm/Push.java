package com.evrotia.goscreenlock.theme.golockercutetheme.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evrotia.goscreenlock.theme.golockercutetheme.BasicApplication;
import com.evrotia.goscreenlock.theme.golockercutetheme.net.NetService;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles GCM registration for the app. The registration id and the app's version code are cached
 * in the "prefs_gcm" preferences file, and the id is sent to the backend when it is first
 * obtained.
 */
public class Push {

    /**
     * Sender ID (project number) used to register with GCM.
     */
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    /**
     * Tag used on log messages.
     */
    private static final String TAG = "Tme";
    
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // Fallback unique id when the device has no ANDROID_ID
    private static final String STATIC_ID = "THISISASTATICID";

    private static GoogleCloudMessaging gcm;
    private static String regid;
    
    /**
     * Call this from an Activity's onCreate. It registers again only when no id is cached for the
     * current version code. The static gcm and regid fields are shared with the background task.
     */
    public static void onCreate(Activity act) {
        // Check device for Play Services APK. If check succeeds, proceed with
        // GCM registration.
        if (checkPlayServices(act)) {
            gcm = GoogleCloudMessaging.getInstance(act);
            regid = getRegistrationId(BasicApplication.getContext());

            // getRegistrationId returns "" both when nothing is stored and when the app version
            // has changed. Either case triggers a fresh registration.
            if (TextUtils.isEmpty(regid)) {
                registerInBackground();
            }
        }
        else {
            Log.d(TAG, "No valid Google Play Services APK found.");
        }
    }
    
    /**
     * This re-check may show the Play Services resolution dialog again, for example after the user
     * comes back from installing or updating Play Services.
     */
    public static void onResume(Activity act) {
        checkPlayServices(act);
    }
    
    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */
    private static boolean checkPlayServices(Activity act) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The dialog is started with request code 9000, so the Activity receives that code
                // in onActivityResult.
                GooglePlayServicesUtil.getErrorDialog(resultCode, act,
                        Push.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else {
                Log.d(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     * 
     * @param context
     *            application's context.
     * @param regId
     *            registration ID
     */
    private static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        // The version code is stored with the id so that getRegistrationId can reject the id after
        // an app update. If the lookup fails the version is saved as 0.
        int appVersion = getCurrentVersionCode();
        Log.d(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously. Here it is called from the AsyncTask's background thread.
        editor.commit();
    }
    
    /**
     * Gets the current registration ID for application on GCM service, if there
     * is one.
     * <p>
     * If result is empty, the registration has failed.
     * 
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (TextUtils.isEmpty(registrationId)) {
            Log.d(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getCurrentVersionCode();
        if (registeredVersion != currentVersion) {
            Log.d(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    
    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private static void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        // The registration task may run before onCreate has set gcm, so the
                        // instance is created here from the application context.
                        gcm = GoogleCloudMessaging.getInstance(BasicApplication.getContext());
                    }
                    // If register throws IOException, nothing is sent or stored. The next onCreate
                    // will try again because no id is cached.
                    regid = gcm.register(GCM_SENDER_ID);
                    msg = "Device registered, registration ID received";
                    // Send the registration ID to our server.
                    sendRegistrationIdToBackend(regid);
                    // Persist the regID - no need to register again.
                    storeRegistrationId(BasicApplication.getContext(), regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.d(TAG, "Final gcm message: " + msg);
            }
        }.execute(null, null, null);
    }
    
    private static SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences("prefs_gcm", Context.MODE_PRIVATE);
    }
    
    private static void sendRegistrationIdToBackend(String regId) {
        // This call uses the "direct" API, not the CDN one, and it posts asynchronously through
        // the Callback. Its result is only logged.
        NetService.getRestApi("direct").register(3631,
                10, regId, getUniqueId(),
                BasicApplication.deviceLanguage, BasicApplication.deviceCountry,
                BasicApplication.carrierName, BasicApplication.deviceWidth + "x"
                        + BasicApplication.deviceHeight, 5530,
                "generic", new Callback<Object>() {
                    @Override
                    public void success(Object data, Response response) {
                        Log.d(TAG, "Registered gcm on our server");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d(TAG, "Failed to register gcm on our server");
                    }
                });
    }
    
    public static int getCurrentVersionCode() {
        PackageInfo info = null;
        // If the package lookup throws, this method returns 0.
        int versionCode = 0;
        try {
            PackageManager pm = BasicApplication.getContext().getPackageManager();
            info = pm.getPackageInfo(BasicApplication.getContext().getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    
    /**
     * Every device without an ANDROID_ID reports the same STATIC_ID, so the backend cannot tell
     * those devices apart.
     */
    public static String getUniqueId() {
        String androidId = Settings.Secure.getString(BasicApplication.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = STATIC_ID;
        }
        return androidId;
    }

}
