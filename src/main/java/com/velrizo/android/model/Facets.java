/*
 * Serializable filter group with key, display name and a list of FacetsItem options; selected
 * starts empty, and toString gives the name.
 */
package com.velrizo.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Facets implements Serializable {

	private static final long serialVersionUID = 1L;
	public String key;
	public String name;
	public String error;
	public String selected = "";
	public String selectedName;
	public ArrayList<FacetsItem> facetsItemObjList;

	@Override
	public String toString() {
		return name;
	}
}
