package com.velrizo.android;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the static helpers and the state shared between screens.
 */
public class MyApplication extends Application {

	private static Context context;
	public static int secondScrollPosition;
	public static boolean selectedFilter = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// The context is set here, so getAppContext returns null until the application has been
		// created.
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}

	/**
	 * The image Picasso shows while a deal image loads.
	 */
	public static int getPlaceHolder() {
		return R.drawable.placeholder;
	}
}
