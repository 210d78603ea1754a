/*
 * Holds the site navigation items endpoint path and the field keys of each item: text, name, ID,
 * display order, region, selectability, slug, map view flag, and a nested list of sub-items under
 * SUB_NAVIGATION_ITEMS.
 */
package com.velrizo.android.server.functions;

public class _Channels {
    public static final String FUNCTION_NAME = "sitenavigationitems/";
    public static final String LINK_TEXT = "LinkText";
    public static final String NAME = "Name";
    public static final String ID = "ID";
    public static final String DISPLAY_ORDER = "DisplayOrder";
    public static final String REGION = "Region";
    public static final String REGION_ID = "RegionID";
    public static final String IS_SELECTABLE = "IsSelectable";
    public static final String SLUG = "Slug";
    public static final String MAP_VIEW_ENABLED = "MapViewEnabled";
    public static final String SUB_NAVIGATION_ITEMS = "SubNavigationItems";
}
