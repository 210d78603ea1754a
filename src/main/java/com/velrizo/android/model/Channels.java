/*
 * Serializable pair of ButtonModel lists plus an error String; both lists start null until
 * assigned.
 */
package com.velrizo.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Channels implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public ArrayList<ButtonModel> firstScrollButtonList;
	public ArrayList<ButtonModel> secondScrollButtonList;
	public String error;
}
