/*
 * Keys for facet (filter) groups: the node holding them, and each group's key, name and list of
 * values.
 */
package com.velrizo.android.server.functions;

public class _Facets {
    public static final String NODE_NAME = "Facets";
    public static final String KEY = "key";
    public static final String NAME = "name";
    public static final String VALUES = "values";
//filtreler
}
