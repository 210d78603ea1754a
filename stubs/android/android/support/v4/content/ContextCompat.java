/*
 * Stand-in for the support library's ContextCompat, which support-v4 r7 (the only one served)
 * lacks. Only the member the app calls.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		// Needs API 23, unlike ContextCompat, which also serves older releases.
		return context.checkSelfPermission(permission);
	}
}
