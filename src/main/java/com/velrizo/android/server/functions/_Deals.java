/*
 * Holds the deal search endpoint path, the node name of the deals array, and the short keys for
 * each deal's image, title, region, location, two prices, map icons, link and region slug.
 */
package com.velrizo.android.server.functions;

public class _Deals {
    /**
     * Same path text as _Search.FUNCTION_NAME, so both name one endpoint.
     */
    public static final String FUNCTION_NAME = "dealsearch/";
    public static final String NODE_NAME = "Deals";
    public static final String IMAGE = "dealimg";
    public static final String TITLE = "title";
    public static final String SLUG = "slug";
    public static final String ACCORDION_REGION_NAME = "accordionregionname";
    public static final String LOCATION = "locname";
    public static final String PRICE = "prcs";
    public static final String REAL_PRICE = "vals";
    public static final String DEAL_MAP_ICON = "dealmapicon";
    public static final String SELECTED_MAP_ICON = "dealselectedmapicon";
    public static final String DEAL_LINK = "deallink";
    public static final String REGION_SLUG = "regionslug";
}
