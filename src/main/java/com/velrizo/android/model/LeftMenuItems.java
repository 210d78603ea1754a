/*
 * Serializable menu entry of name, url, icon, color and error Strings; toString returns the name
 * alone.
 */
package com.velrizo.android.model;

import java.io.Serializable;

public class LeftMenuItems implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String url;
	public String icon;
	public String color;
	public String error;

	@Override
	public String toString() {
		return name;
	}

}
