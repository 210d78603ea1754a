/*
 * Endpoint path string for the deal search autocomplete function.
 */
package com.velrizo.android.server.functions;

public class _SearchAutoComplete {
    public static final String FUNCTION_NAME = "dealsearchautocomplete/";
}
