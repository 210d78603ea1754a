/*
 * Serializable deal record filled by Gson, where each @SerializedName maps a JSON key to a field
 * with another Java name, such as prcs to prc. Every String starts empty and the nested objects
 * start non-null, so a key missing from the JSON leaves that default.
 */
package com.velrizo.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Deal implements Serializable {

	private static final long serialVersionUID = 1L;
	public String title = "";

	@SerializedName("prcs")
	public String prc = "";
	@SerializedName("vals")
	public String val = "";
	public String locname = "";
	public String error = "";
	
	public String slug = "";
	@SerializedName("regionslug")
	public String regionSlug = "";
	@SerializedName("deallink")
	public String dealLink = "";
	public String accordionregionname = "";

	@SerializedName("dealimg")
	public String dealImages = "";
	@SerializedName("dealmapicon")
	public String dealMapIcon = "";
	public String foundDealsCount = "";

	public NearByDeals nearByDeals = new NearByDeals();
	public ArrayList<MapMarker> places = new ArrayList<MapMarker>();

	@Override
	public String toString() {
		return "title : " + title;
	}
}
