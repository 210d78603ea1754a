/*
 * Builds a MyLocation from the device's last known position, trying the GPS provider first and the
 * network provider second. If neither has a fix, both coordinates are set to 0.0, so a caller
 * always gets an object back, never null.
 */
package com.velrizo.android.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.velrizo.android.model.MyLocation;

public class CoordinateLocation {
    public static MyLocation getLocation(Activity activity) {
		MyLocation myLocation = new MyLocation();
        try {
        	LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        	// getLastKnownLocation returns a cached fix without asking for a new one, so the
        	// result may be old or null.
        	Location currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
			// GPS konumu yoksa ağ konumu kullanılır
			if(currentLocation==null){
				currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
				
			if(currentLocation!=null){
				myLocation.latitude = currentLocation.getLatitude();
				myLocation.longitude = currentLocation.getLongitude();
			}else{
				myLocation.latitude = 0.0;
				myLocation.longitude = 0.0;
			}
			
		} catch (Exception e) {
			// Any exception, such as a SecurityException when location permission is not granted,
			// is only logged. The MyLocation returned then keeps whatever values its constructor
			// gave it.
			e.printStackTrace();
		}
        
        return myLocation;
    }
}
