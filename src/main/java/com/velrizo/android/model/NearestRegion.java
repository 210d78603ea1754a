/*
 * Serializable region id and name, both Strings with no defaults.
 */
package com.velrizo.android.model;

import java.io.Serializable;

public class NearestRegion implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String regionId;
	public String regionName;

}
