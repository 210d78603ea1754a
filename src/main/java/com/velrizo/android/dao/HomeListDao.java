/*
 * Loads one page of a channel's deals: getItemsStatus posts the page number and page size for the
 * channel slug and keeps the payload's deal array, and getItems turns that array into Deal
 * objects. getItems(true) reads the array left by the last successful getItemsStatus on the same
 * instance, so the calls must come in that order.
 */
package com.velrizo.android.dao;

import com.velrizo.android.model.Deal;
import com.velrizo.android.parser.JSONParser;
import com.velrizo.android.server.functions._Deals;
import com.velrizo.android.util.JsonObjectFunctions;
import com.velrizo.android.util.Print;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getItemsStatus downloads one page of a channel's deals, and getItems builds them. On failure the
 * page is empty.
 */
public class HomeListDao {

    /**
     * Kept as a string because it is sent as the form value ps; every page asks for 20 deals.
     */
    public static final String PAGE_SIZE = "20";

    private JSONObject jsonObject;
    private JSONArray jsonArrayForDeals;

    private Print print = new Print(false, "HomeListDao");

    public ArrayList<Deal> getItems(boolean eventSuccess) {

        ArrayList<Deal> dealList = new ArrayList<>();

        if (eventSuccess) {
            for (int i = 0; i < jsonArrayForDeals.length(); i++) {
                JSONObject jsonObjectForDealsItems = JsonObjectFunctions.getObjectFromArray(jsonArrayForDeals, i);

                // The common fields come from SearchDao.getDeal; only accordionregionname is added
                // here.
                Deal deal = SearchDao.getDeal(jsonObjectForDealsItems);
                // The nationwide channel groups its deals by city.
                deal.accordionregionname = JsonObjectFunctions.getStringValue(jsonObjectForDealsItems, _Deals.ACCORDION_REGION_NAME);
                dealList.add(deal);
            }
        }

        return dealList;
    }

    /**
     * page is posted as given, so callers pass the page number as text, for example "2" for the
     * second page.
     */
    public boolean getItemsStatus(String slug, String page) {
        boolean success = false;

        try
        {
            //CREATE JSONPARSER CLASS.
            JSONParser jsonParser = new JSONParser();
            List<NameValuePair> params = new ArrayList<>();

            //POST PARAMS.
            params.add(new BasicNameValuePair("p", page));
            params.add(new BasicNameValuePair("ps", PAGE_SIZE));

            //REQUEST RESULT.
            String url = "https://api.dealsite.example/v1/" + _Deals.FUNCTION_NAME + slug;
            print.log("request : " + url);

            // Only a ResponseCode of "200" counts as success; the deals are the _Deals.NODE_NAME
            // array inside the Payload object, and any exception leaves the result false.
            jsonObject = jsonParser.makeHttpRequest(url, "POST", params);

            print.log("result : " + jsonObject.toString());

            //CHECK RESPONSE CODE FOR SUCCESS.
            if (JsonObjectFunctions.getStringValue(jsonObject, "ResponseCode").equals("200"))
            {
                //SET VARIABLES.
                jsonArrayForDeals = JsonObjectFunctions.getArrayFromObject(JsonObjectFunctions.getJsonObjectFromObject(jsonObject, "Payload"), _Deals.NODE_NAME);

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
