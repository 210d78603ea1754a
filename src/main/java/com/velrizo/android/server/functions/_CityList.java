/*
 * Endpoint path for selectable regions and the name, ID and slug keys of each region entry.
 */
package com.velrizo.android.server.functions;

public class _CityList {
    public static final String FUNCTION_NAME = "selectableregions";
    public static final String NAME = "Name";
    public static final String ID = "ID";
    public static final String SLUG = "Slug";
}
