/*
 * Loads a channel's deals for the map: getItemsStatus fetches them for the slug and keeps the
 * Payload object, and getItems reads the map centre, zoom and deals from it into a new
 * TopDealsAndFacets. getItems(true) relies on a successful getItemsStatus on the same instance
 * first; with false it returns the object as constructed.
 */
package com.velrizo.android.dao;

import com.velrizo.android.model.TopDealsAndFacets;
import com.velrizo.android.parser.JSONParser;
import com.velrizo.android.server.functions._Deals;
import com.velrizo.android.server.functions._NearByDeals;
import com.velrizo.android.util.JsonObjectFunctions;
import com.velrizo.android.util.Print;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getItemsStatus downloads a channel's deals for the map, and getItems builds the deals with their
 * markers and the map centre. Like SearchDao, getItems must run off the main thread.
 */
public class NearByDealsDao {

    private JSONObject jsonObject;
    private JSONObject payLoadJsonObject;

    private Print print = new Print(false, "NearByDealsDao");

    public TopDealsAndFacets getItems(boolean eventSuccess) {

        TopDealsAndFacets topDealsAndFacets = new TopDealsAndFacets();

        if (eventSuccess) {
            // Decimal commas become points, so "41,0082" is stored as "41.0082" and parses as a
            // decimal number; the zoom level is kept as sent.
            topDealsAndFacets.nearByDeals.mapLatitude = JsonObjectFunctions.getStringValue(payLoadJsonObject, _NearByDeals.MAP_LATITUDE).replace(",", ".");
            topDealsAndFacets.nearByDeals.mapLongitude = JsonObjectFunctions.getStringValue(payLoadJsonObject, _NearByDeals.MAP_LONGITUDE).replace(",", ".");
            topDealsAndFacets.nearByDeals.mapZoomLevel = JsonObjectFunctions.getStringValue(payLoadJsonObject, _NearByDeals.MAP_ZOOM_LEVEL);

            // The deals sit under the same node name as in the channel list, and each is built by
            // SearchDao.getDeal in array order.
            JSONArray jsonArrayForDeals = JsonObjectFunctions.getArrayFromObject(payLoadJsonObject, _Deals.NODE_NAME);
            for (int i = 0; i < jsonArrayForDeals.length(); i++) {
                topDealsAndFacets.dealsObjectList.add(SearchDao.getDeal(JsonObjectFunctions.getObjectFromArray(jsonArrayForDeals, i)));
            }
        }

        return topDealsAndFacets;
    }

    /**
     * Only a ResponseCode of "200" gives true; any exception during the request or its logging
     * gives false.
     */
    public boolean getItemsStatus(String slug) {
        boolean success = false;

        try
        {
            //CREATE JSONPARSER CLASS.
            JSONParser jsonParser = new JSONParser();

            //REQUEST RESULT.
            String url = "https://api.dealsite.example/v1/" + _NearByDeals.FUNCTION_NAME + slug;
            print.log("request : " + url);

            // A GET, with the slug appended straight after the function name.
            jsonObject = jsonParser.getJSONFromUrl(url);

            print.log("result : " + jsonObject.toString());

            //CHECK RESPONSE CODE FOR SUCCESS.
            if (JsonObjectFunctions.getStringValue(jsonObject, "ResponseCode").equals("200"))
            {
                //SET VARIABLES.
                payLoadJsonObject = JsonObjectFunctions.getJsonObjectFromObject(jsonObject, "Payload");

                //STATUS : SUCCESS
                success = true;
            }

        } catch(Exception e) {
            e.printStackTrace();
            //STATUS : TECHNICAL PROBLEM.
            success = false;
        }

        return success;
    }
}
