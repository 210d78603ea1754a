/*
 * Stand-in for the Google Maps renderer's ready callback.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
