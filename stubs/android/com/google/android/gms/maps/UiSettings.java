/*
 * Stand-in for the Google Maps renderer's UI settings: there are no map controls to show.
 */
package com.google.android.gms.maps;

public class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
