/*
 * Stand-in for the support library's ActivityCompat, in place of r7's class of that name, which
 * lacks the runtime permission calls. Only the members the app calls, handed to the platform.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Needs API 23, unlike ActivityCompat, which also serves older releases.
		activity.requestPermissions(permissions, requestCode);
	}

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}
}
