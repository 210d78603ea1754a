/*
 * Endpoint path string for the user location function.
 */
package com.velrizo.android.server.functions;

public class _UserLocation {
    public static final String FUNCTION_NAME = "user/location";
}
