/*
 * Stand-in for Google Play services' advertising id client (an ad service, not rebuilt): the id is
 * made on the device.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {

	public static class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public static Info getAdvertisingIdInfo(Context context) {
		// A new id on every call, unlike Play services' lasting id.
		return new Info(UUID.randomUUID().toString());
	}
}
