package com.velrizo.android.model;

import android.widget.TextView;

import java.io.Serializable;

/**
 * Holds a channel button; clicked and button are view state kept next to the data fields, and
 * the button view is left out when the model is serialized.
 */
public class ButtonModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public String Name;
	public String RegionId;
	public String ParentID;
	public String error;
	public String Id;
	public String isSelectable;
	public String mapViewEnabled;
	public String Slug;
	public String LinkText;
	
	public boolean clicked;
	public transient TextView button;

}
