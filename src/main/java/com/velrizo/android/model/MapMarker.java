/*
 * Serializable map pin with image, title, prices, link and coordinates as Strings. The Marker and
 * both Bitmaps are transient, so only the Strings are serialized and a deserialized copy has those
 * three null.
 */
package com.velrizo.android.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

public class MapMarker implements Serializable {

	private static final long serialVersionUID = 1L;
	public String img;
	public String title;
	public String price;
	public String realPrice;
	public String dealLink;
	public transient Marker marker;
	public String lat = "";
	public String lon = "";
	public transient Bitmap markerImage = null;
	public transient Bitmap selectedMapIcon = null;

	@Override
	public String toString() {
		return "lat : " + lat + " - lon : " + lon;
	}

}
