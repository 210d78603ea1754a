package com.velrizo.android.model;

/**
 * Map centre and zoom as Strings; not Serializable, unlike the classes that hold it.
 */
public class NearByDeals {
	
	public String mapLatitude;
	public String mapLongitude;
	public String mapZoomLevel;
	public String error;
	
	@Override
	public String toString() {
		
		return "mapLatitude : " + mapLatitude + " mapLongitude : " + mapLongitude + " mapZoomLevel : " + mapZoomLevel;
	}

}
