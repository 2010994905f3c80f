package com.evrotia.goscreenlock.theme.golockercutetheme.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evrotia.goscreenlock.theme.golockercutetheme.AppUpdateActivity;
import com.evrotia.goscreenlock.theme.golockercutetheme.R;

import java.util.Random;

/**
 * This class is started when we receive the GCM message, it handles notifying
 * the user on the Android device
 */
public class GcmIntentService extends IntentService {

    // Notification
    private NotificationManager mNotificationManager;
    /**
     * This field is never read; sendNotification builds its own local builder.
     */
    NotificationCompat.Builder builder;

    public static final String TAG = "GcmIntentService";

    // GCM notification filters
    private static final String MESSAGE_TYPE_KEY = "type";
    private static final String MESSAGE_TYPE_UPDATES = "update";

    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_VIBRATE = "vibrate";
    private static final String EXTRA_SOUND = "sound";

    private static Random random = new Random();

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "GCM message received");

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Android's documented behaviour is that isEmpty() unparcels the Bundle before the extras
        // are read. An intent with no extras is dropped here, but the wake lock is still released
        // below.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle

            /**
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize. *
             */

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors are ignored.
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Deleted-messages notices are ignored.
            }
            // If it's a regular GCM message, do some work.
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String type = extras.getString(MESSAGE_TYPE_KEY);

                // The match is case-insensitive, and calling equalsIgnoreCase on the constant
                // means a missing "type" extra simply fails the test. Messages of any other type
                // are only logged.
                if (MESSAGE_TYPE_UPDATES.equalsIgnoreCase(type)) {
                    Log.d(TAG, "Extras:" + extras.toString());
                    String text = extras.getString(EXTRA_TEXT);
                    String title = extras.getString(EXTRA_TITLE);

                    int vibrate = 0;
                    try {
                        String string = extras.getString(EXTRA_VIBRATE);
                        // When the extra is absent the string is null, which also throws
                        // NumberFormatException. So a missing or non-numeric value leaves vibrate
                        // at 0 (off), and any non-zero number such as "2" turns it on.
                        vibrate = Integer.parseInt(string);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }

                    int sound = 0;
                    try {
                        String string = extras.getString(EXTRA_SOUND);
                        // Parsing follows the same rule as vibrate: a missing or non-numeric sound
                        // value means no sound.
                        sound = Integer.parseInt(string);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }

                    Log.d(TAG, "GCM message about updates.");
                    Intent notifIntent = new Intent(this, AppUpdateActivity.class);
                    notifIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // With request code 0 and FLAG_UPDATE_CURRENT, every update notification
                    // shares one PendingIntent, and each new message updates the one already
                    // there.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    sendNotification(title, text, (vibrate != 0), (sound != 0), contentIntent);
                }
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String title, String msg, boolean isVibrate, boolean isSound,
            PendingIntent contentIntent) {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg).setAutoCancel(true);

        // Both flags set gives DEFAULT_VIBRATE | DEFAULT_SOUND. Neither set gives 0, so the
        // notification is silent and does not vibrate.
        int notificationFlags = (isVibrate ? NotificationCompat.DEFAULT_VIBRATE : 0)
                | (isSound ? NotificationCompat.DEFAULT_SOUND : 0);
        Log.d(TAG, "vibrate " + isVibrate + " sound " + isSound);
        mBuilder.setDefaults(notificationFlags);
        mBuilder.setContentIntent(contentIntent);

        // A random id means each message gets its own notification instead of replacing the last
        // one. Two ids can collide now and then, and the newer notification then replaces the
        // older.
        int notificationId = random.nextInt();
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
