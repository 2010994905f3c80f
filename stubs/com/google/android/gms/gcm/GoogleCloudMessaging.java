package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import com.lordaren.utils.Utils;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the push service's client: register hands out a new registration id while the
 * device is online; the message type is read from the received intent.
 */
public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (!Utils.isOnline(context)) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		// This gives a new id on each call, not one from the push server.
		return senderIds[0] + ":" + UUID.randomUUID();
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return (type == null) ? MESSAGE_TYPE_MESSAGE : type;
	}
}
