/*
 * Runs a deal search against the region's dealsearch endpoint and turns the reply into one
 * TopDealsAndFacets. getItemsStatus must be called first: it posts the query and, on a
 * ResponseCode of "200", keeps the payload, its Facets and Deals arrays, the "s" count and the
 * echoed keyword in fields, and writes the map centre and zoom straight into the shared result.
 * getItems then reads those fields and builds Facets with their FacetsItem values, and Deal
 * objects through getDeal. The same result object and the same two lists are reused across calls,
 * so each getItems call empties what an earlier call returned.
 */
package com.velrizo.android.dao;

import com.velrizo.android.AdvancedSearchActivity;
import com.velrizo.android.MainActivity;
import com.velrizo.android.model.Deal;
import com.velrizo.android.model.Facets;
import com.velrizo.android.model.FacetsItem;
import com.velrizo.android.model.MapMarker;
import com.velrizo.android.model.TopDealsAndFacets;
import com.velrizo.android.parser.JSONParser;
import com.velrizo.android.util.JsonObjectFunctions;
import com.velrizo.android.util.PreferenceDao;
import com.velrizo.android.util.Print;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchDao {

    /**
     * Single result instance returned by every getItems call; getItemsStatus writes its
     * nearByDeals map fields directly, so those values persist until the next successful request.
     */
    private TopDealsAndFacets topResultObject = new TopDealsAndFacets();
    private JSONObject jsonObject;
    private JSONArray jsonArrayForFacets;
    private JSONArray jsonArrayForDeals;
    /**
     * Payload of the last successful request; it stays null until getItemsStatus has succeeded
     * once.
     */
    private JSONObject payLoadJsonObject;
    /**
     * Read from the payload key "s" and copied into foundCount at the end of getItems.
     */
    private String foundDealsCount;
    private String search_keyword;

    /**
     * These lists become the result's own lists on the first successful parse, so clearing them at
     * the top of getItems also empties lists handed out earlier.
     */
    private ArrayList<Facets> facetsObjList = new ArrayList<>();
    private ArrayList<Deal> dealsObjList = new ArrayList<>();

    private Print print = new Print(false, "SearchDao");

    /**
     * Fills the shared result from the fields stored by the last getItemsStatus call; pass that
     * call's return value. With false, the result comes back with its lists emptied and its other
     * fields unchanged. Called with true before any successful request, the null arrays throw, the
     * exception is caught and the emptied result is returned.
     */
    public TopDealsAndFacets getItems(boolean eventSuccess) {

        if (facetsObjList != null && !facetsObjList.isEmpty()) {
            facetsObjList.clear();
        }

        if (dealsObjList != null && !dealsObjList.isEmpty()) {
            dealsObjList.clear();
        }

        // Clears the result's own lists too, for the case where they are not the same objects as
        // the two fields above.
        if (topResultObject != null && topResultObject.dealsObjectList != null && !topResultObject.dealsObjectList.isEmpty()) {
            topResultObject.dealsObjectList.clear();
        }
        if (topResultObject != null && topResultObject.facetsObjectList != null && !topResultObject.facetsObjectList.isEmpty()) {
            topResultObject.facetsObjectList.clear();
        }

        try {
            if (eventSuccess) {

                // When both loops finish without throwing, this is replaced by foundDealsCount, so
                // the count returned is the payload's "s" value; the "Found" value remains only if
                // parsing throws before then.
                topResultObject.foundCount = JsonObjectFunctions.getStringValue(payLoadJsonObject, "Found");

                for (int i = 0; i < jsonArrayForFacets.length(); i++) {

                    JSONObject jsonObjectForItem = JsonObjectFunctions.getObjectFromArray(jsonArrayForFacets, i);

                    String key = JsonObjectFunctions.getStringValue(jsonObjectForItem, "key");
                    String name = JsonObjectFunctions.getStringValue(jsonObjectForItem, "name");
                    JSONArray valuesJsonArray = JsonObjectFunctions.getArrayFromObject(jsonObjectForItem, "values");

                    ArrayList<FacetsItem> facetsItemsArrayList = new ArrayList<>();
                    Facets facetsObj = new Facets();

                    // A facet whose values array is empty is still added, with an empty item list.
                    if (valuesJsonArray.length() > 0) {

                        for (int f = 0; f < valuesJsonArray.length(); f++) {
                            FacetsItem facetsItem = new FacetsItem();

                            JSONObject jsonObjectForValuesInnerArray = JsonObjectFunctions.getObjectFromArray(valuesJsonArray, f);
                            String key_values = JsonObjectFunctions.getStringValue(jsonObjectForValuesInnerArray, "key");
                            String label_values = JsonObjectFunctions.getStringValue(jsonObjectForValuesInnerArray, "label");
                            String selected_values = JsonObjectFunctions.getStringValue(jsonObjectForValuesInnerArray, "selected");
                            String fname_values = JsonObjectFunctions.getStringValue(jsonObjectForValuesInnerArray, "fname");

                            facetsItem.key = key_values;
                            facetsItem.label = label_values;
                            facetsItem.selected = selected_values;
                            facetsItem.fname = fname_values;

                            // Marks the whole facet as selected; if several values are selected,
                            // the label of the last one wins, e.g. values A(true) then B(true)
                            // give selectedName B. A facet with no selected value keeps the
                            // defaults from Facets.
                            if (selected_values.equals("true")) {
                                facetsObj.selected = "true";
                                facetsObj.selectedName = facetsItem.label;
                            }

                            facetsItemsArrayList.add(facetsItem);
                        }
                    }

                    facetsObj.key = key;
                    facetsObj.name = name;
                    facetsObj.facetsItemObjList = facetsItemsArrayList;

                    facetsObjList.add(facetsObj);

                }

                // Each deal goes through getDeal, which loads two marker icons synchronously per
                // place, so this loop blocks for all of those loads.
                for (int dealsIndex = 0; dealsIndex < jsonArrayForDeals.length(); dealsIndex++) {
                    JSONObject jsonObjectForDealsItems =
                            JsonObjectFunctions.getObjectFromArray(jsonArrayForDeals, dealsIndex);

                    dealsObjList.add(getDeal(jsonObjectForDealsItems));
                }

                // Assigning the fields' own lists ties the result to them, which is why later
                // calls must clear facetsObjList and dealsObjList before refilling.
                topResultObject.dealsObjectList = dealsObjList;
                topResultObject.facetsObjectList = facetsObjList;
                topResultObject.foundCount = foundDealsCount;
                topResultObject.search_keyword = search_keyword;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return topResultObject;
    }

    /**
     * Builds a Deal, with one map marker per usable place, from one entry of a "Deals" array.
     * The marker icons are loaded synchronously, so this must not run on the main thread.
     */
    public static Deal getDeal(JSONObject jsonObjectForDealsItems) {
        String title = JsonObjectFunctions.getStringValue(jsonObjectForDealsItems, "title");
        String dealimg = JsonObjectFunctions.getStringValue(jsonObjectForDealsItems, "dealimg");
        String prcs = JsonObjectFunctions.getStringValue(jsonObjectForDealsItems, "prcs");
        String vals = JsonObjectFunctions.getStringValue(jsonObjectForDealsItems, "vals");
        String locname = JsonObjectFunctions.getStringValue(jsonObjectForDealsItems, "locname");
        String slug = JsonObjectFunctions.getStringValue(jsonObjectForDealsItems, "slug");
        String regionslug = JsonObjectFunctions.getStringValue(jsonObjectForDealsItems, "regionslug");
        String deallink = JsonObjectFunctions.getStringValue(jsonObjectForDealsItems, "deallink");
        String dealmapicon = JsonObjectFunctions.getStringValue(jsonObjectForDealsItems, "dealmapicon");
        String dealselectedmapicon = JsonObjectFunctions.getStringValue(jsonObjectForDealsItems, "dealselectedmapicon");
        JSONArray placesJsonArray = JsonObjectFunctions.getArrayFromObject(jsonObjectForDealsItems, "places");

        ArrayList<MapMarker> mapMarkerArrayList = new ArrayList<>();

        // Each place gets its own marker, carrying the deal's title, image, prices and link
        // alongside the place coordinates.
        for (int placesIndex = 0; placesIndex < placesJsonArray.length(); placesIndex++) {
            JSONObject jsonObjectForPlaces =
                    JsonObjectFunctions.getObjectFromArray(placesJsonArray, placesIndex);

            String lat = JsonObjectFunctions.getStringValue(jsonObjectForPlaces, "lat");
            String lon = JsonObjectFunctions.getStringValue(jsonObjectForPlaces, "lon");

            MapMarker mapMarker = new MapMarker();

            mapMarker.lat = lat;
            mapMarker.lon = lon;
            mapMarker.title = title;
            mapMarker.img = dealimg;
            mapMarker.realPrice = vals;

            // Blocking load through Picasso; on failure the error is only printed, the marker
            // keeps its default icon value, and the selected icon below is still tried on its own.
            try {
                mapMarker.markerImage = Picasso.get().load(dealmapicon).get();
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                mapMarker.selectedMapIcon = Picasso.get().load(dealselectedmapicon).get();
            } catch(Exception e) {
                e.printStackTrace();
            }

            mapMarker.price = prcs;
            mapMarker.dealLink = deallink;

            // Keeps the marker only when both coordinates are non-empty and not the text "null",
            // e.g. lat "41.0" with lon "" is dropped; the icons for such a place have already been
            // loaded by this point.
            if (!mapMarker.lat.isEmpty() && !mapMarker.lat.equals("null") && mapMarker.lat != null
                    && !mapMarker.lon.isEmpty() && !mapMarker.lon.equals("null") && mapMarker.lon != null)
                mapMarkerArrayList.add(mapMarker);
        }

        Deal deal = new Deal();

        deal.title = title;
        deal.dealImages = dealimg;
        deal.dealMapIcon = dealmapicon;
        deal.prc = prcs;
        deal.val = vals;
        deal.locname = locname;
        deal.slug = slug;
        deal.regionSlug = regionslug;
        deal.dealLink = deallink;
        // places is set only when at least one marker survived, so a deal with no usable
        // coordinates keeps whatever places value Deal starts with.
        if (mapMarkerArrayList.size() > 0) {
            deal.places = mapMarkerArrayList;
        }
        return deal;
    }

    /**
     * Posts the search and stores the reply for getItems; returns true only when the reply's
     * ResponseCode is "200" and the payload fields were read without an exception.
     */
    public boolean getItemsStatus(String searchKey, String selectedFacets, String sortOption, boolean isMapView,
                                  String pageSize, String pageNumber) {
        boolean success = false;

        try {
            //CREATE JSONPARSER CLASS.
            JSONParser jsonParser = new JSONParser();
            List<NameValuePair> params = new ArrayList<>();

            //POST PARAMS.
            if (!MainActivity.deepLinkSearchKey.isEmpty() && AdvancedSearchActivity.search_keyword.isEmpty()) {
                params.add(new BasicNameValuePair("dp", MainActivity.deepLinkSearchKey));
            } else {
                // Map view sends "v"="m" with no page number, page size or sort, while list view
                // sends all three.
                if (isMapView) {
                    params.add(new BasicNameValuePair("q", searchKey));
                    params.add(new BasicNameValuePair("v", "m"));
                    params.add(new BasicNameValuePair("f", selectedFacets));
                } else {
                    params.add(new BasicNameValuePair("q", searchKey));
                    params.add(new BasicNameValuePair("p", pageNumber));
                    params.add(new BasicNameValuePair("ps", pageSize));
                    params.add(new BasicNameValuePair("f", selectedFacets));
                    params.add(new BasicNameValuePair("s", sortOption));
                }
            }

            //REQUEST RESULT.
            print.log("request - url : https://api.dealsite.example/v1/dealsearch/" + PreferenceDao.getRegionID());

            // The region ID from preferences is appended to the path, so the search runs against
            // the currently chosen region.
            jsonObject = jsonParser.
                    makeHttpRequest("https://api.dealsite.example/v1/dealsearch/" + PreferenceDao.getRegionID(), "POST", params);

            print.log("result : " + jsonObject.toString());

            //CHECK RESPONSE CODE FOR SUCCESS.
            if (JsonObjectFunctions.getStringValue(jsonObject, "ResponseCode").equals("200")) {

                //SET VARIABLES.
                payLoadJsonObject = JsonObjectFunctions.getJsonObjectFromObject(jsonObject, "Payload");
                // Commas become dots so a decimal such as "41,0082" turns into "41.0082"; the zoom
                // level below is stored without this conversion.
                topResultObject.nearByDeals.mapLatitude = JsonObjectFunctions.getStringValue(payLoadJsonObject, "MapLatitude").replace(",",".");
                topResultObject.nearByDeals.mapLongitude = JsonObjectFunctions.getStringValue(payLoadJsonObject, "MapLongitude").replace(",",".");
                topResultObject.nearByDeals.mapZoomLevel = JsonObjectFunctions.getStringValue(payLoadJsonObject, "MapZoomLevel");
                jsonArrayForFacets = JsonObjectFunctions.getArrayFromObject(payLoadJsonObject, "Facets");
                jsonArrayForDeals = JsonObjectFunctions.getArrayFromObject(payLoadJsonObject, "Deals");
                foundDealsCount = JsonObjectFunctions.getStringValue(payLoadJsonObject, "s");

                // Reading the echoed search term has its own try, so an exception here does not
                // turn a 200 reply into a failure; search_keyword then keeps its previous value.
                try {
                    JSONObject miSearchObject = JsonObjectFunctions.getJsonObjectFromObject(payLoadJsonObject, "mi");
                    search_keyword = JsonObjectFunctions.getStringValue(miSearchObject, "sq");
                }catch (Exception e){
                    e.printStackTrace();
                }


                //STATUS : SUCCESS
                success = true;
            }

        } catch (Exception e) {
            // Any network or parsing exception counts as failure, but fields already assigned
            // before the exception keep their new values.
            e.printStackTrace();
            //STATUS : TECHNICAL PROBLEM.
            success = false;
        }

        return success;
    }
}
