/*
 * Stand-in for Google Cloud Messaging (a push service, not rebuilt): the registration id is made on
 * the device.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		// Answers at once, with no network call.
		return "gcm-" + UUID.randomUUID();
	}
}
