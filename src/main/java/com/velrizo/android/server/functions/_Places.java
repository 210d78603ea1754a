/*
 * Keys for the places node and each place's latitude and longitude.
 */
package com.velrizo.android.server.functions;

public class _Places {
    public static final String NODE_NAME = "places";
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lon";
}
