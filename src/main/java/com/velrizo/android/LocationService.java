/*
 * Keeps the device's location reported while the service lives: each start registers it for GPS
 * and network fixes, each fix is stored through PreferenceDao and then uploaded by UpdateLocation
 * on a new thread, and onDestroy unregisters it. Fixes from both providers go through the same
 * onLocationChanged.
 */
package com.velrizo.android;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.velrizo.android.dao.UpdateLocation;
import com.velrizo.android.model.MyLocation;
import com.velrizo.android.util.PreferenceDao;

/**
 * Started by MainActivity once the location permission is granted. Each fix is saved to the
 * preferences and then sent to the server off the main thread.
 */
public class LocationService extends Service implements LocationListener {

	// Konum guncellemeleri arasindaki sure
	public static final long UPDATE_INTERVAL = 5 * 60 * 1000;

	@SuppressLint("MissingPermission")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Clearing first means a repeated start command leaves one set of registrations rather
			// than adding another to those already held.
			locationManager.removeUpdates(this);
			// A minimum distance of 0 means only the 5-minute interval (300000 ms) limits how
			// often each provider reports.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL, 0, this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, UPDATE_INTERVAL, 0, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// START_STICKY asks the system to recreate the service after killing it, calling this
		// again with a null intent.
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(Location location) {
		MyLocation myLocation = new MyLocation();
		myLocation.latitude = location.getLatitude();
		myLocation.longitude = location.getLongitude();
		PreferenceDao.setMyLocation(myLocation);

		// The fix is stored before the thread starts, so it is already saved when the upload runs,
		// and the upload stays off the main thread that delivers fixes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UpdateLocation.updateLocation();
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
