/*
 * Serializable group of Deal objects under a header name; both fields start non-null.
 */
package com.velrizo.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Child implements Serializable {

	private static final long serialVersionUID = 1L;
	public ArrayList<Deal> childList = new ArrayList<Deal>();
	public String headerName = "";

}
