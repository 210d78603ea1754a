/*
 * Endpoint path for nearby deals and the keys for the map's latitude, longitude and zoom level.
 */
package com.velrizo.android.server.functions;

public class _NearByDeals {
    public static final String FUNCTION_NAME = "nearbyDeals/";
    public static final String MAP_LATITUDE = "MapLatitude";
    public static final String MAP_LONGITUDE = "MapLongitude";
    public static final String MAP_ZOOM_LEVEL = "MapZoomLevel";
}
