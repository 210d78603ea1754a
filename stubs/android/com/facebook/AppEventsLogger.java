/*
 * Stand-in for the Facebook SDK 3 sign-in and analytics service, which is not rebuilt here:
 * activating the app records nothing.
 */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
	}
}
