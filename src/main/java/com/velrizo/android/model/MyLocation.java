/*
 * Serializable pair of boxed Double coordinates; both start null until set.
 */
package com.velrizo.android.model;

import java.io.Serializable;

public class MyLocation implements Serializable {

	private static final long serialVersionUID = 1L;
	public Double longitude;
	public Double latitude;

}
