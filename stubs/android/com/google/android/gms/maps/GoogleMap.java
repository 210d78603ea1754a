/*
 * Stand-in for the Google Maps renderer: no tiles. It keeps the markers and the camera the code
 * sets, and shows each marker as a small clickable view on the MapView, placed around the camera
 * target, whose click goes to the OnMarkerClickListener.
 */
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Keeps markers and the camera in memory and draws each marker as an ImageView on the MapView,
 * shifted from the camera target by 256·2^zoom/360 pixels per degree. setInfoWindowAdapter,
 * setMapType and setMyLocationEnabled ignore their arguments here, whereas the Maps SDK applies
 * them.
 */
public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView mapView;
	private final ArrayList<Marker> markers = new ArrayList<>();
	private final ArrayList<ImageView> markerViews = new ArrayList<>();
	private OnMarkerClickListener onMarkerClickListener;
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 10;
	private int markerCount;

	GoogleMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return new UiSettings();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void clear() {
		for (ImageView view : markerViews)
			mapView.removeView(view);
		markers.clear();
		markerViews.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		ImageView view = new ImageView(mapView.getContext());
		final Marker marker = new Marker("m" + markerCount++, options.position, view);
		marker.setIcon(options.icon);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMarkerClickListener != null)
					onMarkerClickListener.onMarkerClick(marker);
			}
		});
		mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		markers.add(marker);
		markerViews.add(view);
		placeMarkers();
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
		placeMarkers();
	}

	// Web Mercator scale at this zoom, flattened around the camera target
	private void placeMarkers() {
		double pixelsPerDegree = 256 * Math.pow(2, cameraZoom) / 360;
		for (int i = 0; i < markers.size(); i++) {
			LatLng position = markers.get(i).getPosition();
			markerViews.get(i).setTranslationX((float) ((position.longitude - cameraTarget.longitude) * pixelsPerDegree));
			markerViews.get(i).setTranslationY((float) ((cameraTarget.latitude - position.latitude) * pixelsPerDegree));
		}
	}
}
