/*
 * Holds the nearest region endpoint path, the lat/lon coordinate keys, and the slug, name and ID
 * keys of a region.
 */
package com.velrizo.android.server.functions;

public class _NearestRegion {
    public static final String FUNCTION_NAME = "nearestregion";
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lon";
    public static final String SLUG = "Slug";
    public static final String REGION_NAME = "Name";
    public static final String REGION_ID = "ID";
}
