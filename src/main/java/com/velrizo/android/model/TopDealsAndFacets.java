/*
 * Serializable result bundling a found count, deal and facet lists, map settings, error and search
 * keyword; lists and map settings start non-null.
 */
package com.velrizo.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TopDealsAndFacets implements Serializable {

	private static final long serialVersionUID = 1L;
	public String foundCount;
	public ArrayList<Deal> dealsObjectList = new ArrayList<Deal>();
	public ArrayList<Facets> facetsObjectList = new ArrayList<Facets>();
	public NearByDeals nearByDeals = new NearByDeals();
	public String error;
	public String search_keyword;
}
