/*
 * Serializable option inside a facet, holding label, selected, key and fname Strings; toString
 * yields the label alone.
 */
package com.velrizo.android.model;

import java.io.Serializable;

public class FacetsItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String label;
	public String selected;
	public String key;
	public String fname;
	
	@Override
    public String toString() {
        return label;
    }

}
