package com.evrotia.goscreenlock.theme.golockercutetheme.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push messages and hands each to GcmIntentService, holding a wake lock until the
 * service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // setClass keeps the message's action and extras but sends it to GcmIntentService.
        startWakefulService(context, intent.setClass(context, GcmIntentService.class));
    }
}
