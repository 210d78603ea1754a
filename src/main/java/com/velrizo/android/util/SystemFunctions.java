/*
 * Queries the platform for the app's version name, the window size in pixels, the network operator
 * name, and the display density used to convert between dp and pixels. The version and size
 * lookups log through a debug Print and return "" or 0 when they fail. The carrier and conversion
 * methods have no try/catch, so their exceptions reach the caller.
 */
package com.velrizo.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.velrizo.android.MyApplication;

public class SystemFunctions {

	/**
	 * Constructed with the debug flag true, so every version and size lookup writes a log line.
	 */
	private static Print print = new Print(true, "SystemFunctions");
	
	/**
	 * Sistemden Uygulama versiyonunu döndürür
	 * @return String sürüm
	 */
	public static String getVersionName(){
		String version = ""; 
		
		try {
			// Flag 0 asks for no extra package details; only versionName is read from the result.
			version = MyApplication.getAppContext().getPackageManager().getPackageInfo(MyApplication.getAppContext().getPackageName(), 0).versionName;
			print.log("version : "+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}
	
	
	/**
	 * Uygulamanın çalıştığı ekrandan, ekranın genişliğini px döndürür
	 * 
	 * @param activity
	 * @return
	 */
	public static int getScreenWidth(Activity activity) {
		int width = 0;
		
		Display display;
		try {
			// getMetrics reports the display area available to the app, which can be smaller than
			// the physical screen when system bars take space.
			display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			
			display.getMetrics(displayMetrics);
			width = displayMetrics.widthPixels;
			print.log("display width : " + width);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return width;
	}

	/**
	 * Uygulamanın çalıştığı ekrandan, ekranın yüksekliğini px döndürür
	 * 
	 * @param activity
	 * @return
	 */
	public static int getScreenHeight(Activity activity) {
		int height = 0;
		
		Display display;
		try {
			display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			height = displayMetrics.heightPixels;
			print.log("display height : " + height);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return height;
	}
	
	public static String getCarrierName() {
		TelephonyManager manager = (TelephonyManager) MyApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Name of the operator the device is registered with; it can be empty when the device is
		// not registered on a network.
		String carrierName = manager.getNetworkOperatorName();
		return carrierName;
	}
	
	// convert from DP to Pixel
	public static int convertDpToPixel(double dp) {
		Resources resources = MyApplication.getAppContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 scales against the 160 dpi baseline. At 480 dpi, 16 dp gives 16 × 3.0 =
		// 48 px. The int cast truncates, so 10.5 px becomes 10.
		int px = (int) (dp * (metrics.densityDpi / 160f));
		return px;
	}

	// convert from Pixel to DP
	public static double convertPxToDp(int px) {
		Resources resources = MyApplication.getAppContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel, without rounding. 48 px at 480 dpi gives 16.0 dp, and 10 px
		// at 240 dpi gives about 6.67 dp.
		double dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
}
