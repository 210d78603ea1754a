/*
 * Serializable city record of error, name, id and slug Strings; toString returns only the name,
 * null if unset.
 */
package com.velrizo.android.model;

import java.io.Serializable;

public class City implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String error;
	public String name;
	public String id;
	public String slug;  
	
	 @Override
	    public String toString() {
	        return name;
	    }

}
