/*
 * Deal search endpoint path, the same text as _Deals.FUNCTION_NAME.
 */
package com.velrizo.android.server.functions;

public class _Search {
    public static final String FUNCTION_NAME = "dealsearch/";
}
