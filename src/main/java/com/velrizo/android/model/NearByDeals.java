package com.velrizo.android.model;

import java.io.Serializable;

/**
 * Map centre and zoom as Strings; Serializable, like the classes that hold it.
 */
public class NearByDeals implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String mapLatitude;
	public String mapLongitude;
	public String mapZoomLevel;
	public String error;
	
	@Override
	public String toString() {
		
		return "mapLatitude : " + mapLatitude + " mapLongitude : " + mapLongitude + " mapZoomLevel : " + mapZoomLevel;
	}

}
