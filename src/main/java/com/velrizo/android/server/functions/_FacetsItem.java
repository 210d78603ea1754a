/*
 * Keys for a single facet value: its field name, key, display label and selected flag.
 */
package com.velrizo.android.server.functions;

public class _FacetsItem {
    public static final String FNAME = "fname";
    public static final String KEY = "key";
    public static final String LABEL = "label";
    public static final String SELECTED = "selected";
}
