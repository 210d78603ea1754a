/*
 * Stand-in for the Google Maps renderer's marker: a small clickable view on the MapView.
 */
package com.google.android.gms.maps.model;

import android.widget.ImageView;

public class Marker {
	private final String id;
	private final LatLng position;
	private final ImageView view;

	public Marker(String id, LatLng position, ImageView view) {
		this.id = id;
		this.position = position;
		this.view = view;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setIcon(BitmapDescriptor icon) {
		view.setImageBitmap(icon == null ? null : icon.bitmap);
	}

	// The app's info window is blank, so there is nothing to show.
	public void showInfoWindow() {
	}
}
