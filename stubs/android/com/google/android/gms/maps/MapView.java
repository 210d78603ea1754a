/*
 * Stand-in for the Google Maps renderer's view: a FrameLayout with no tiles, on which the
 * GoogleMap places its markers.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private GoogleMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (map == null)
			map = new GoogleMap(this);
		// Calls back at once; Google Maps calls back later.
		callback.onMapReady(map);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}
}
