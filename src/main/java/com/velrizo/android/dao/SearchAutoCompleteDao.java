/*
 * Fetches search suggestions: getItemsStatus posts the typed keyword for the saved region and
 * keeps the Payload array, and getItems returns its elements as strings in order. getItems(true)
 * reads the array from a successful getItemsStatus on the same instance, so the calls go in that
 * order.
 */
package com.velrizo.android.dao;

import com.velrizo.android.parser.JSONParser;
import com.velrizo.android.server.functions._SearchAutoComplete;
import com.velrizo.android.util.JsonObjectFunctions;
import com.velrizo.android.util.PreferenceDao;
import com.velrizo.android.util.Print;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getItemsStatus asks for the suggestions of a typed keyword, and getItems lists them.
 */
public class SearchAutoCompleteDao {

    private JSONObject jsonObject;
    private JSONArray jsonArray;

    private Print print = new Print(false, "SearchAutoCompleteDao");

    public ArrayList<String> getItems(boolean eventSuccess) {

        ArrayList<String> suggestList = new ArrayList<>();

        if (eventSuccess) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is read as a string by index; an empty array gives an empty list.
                suggestList.add(JsonObjectFunctions.getStringValue(jsonArray, i));
            }
        }

        return suggestList;
    }

    /**
     * The keyword is posted as q exactly as given, and the region ID is appended to the URL.
     */
    public boolean getItemsStatus(String searchKeyword) {
        boolean success = false;

        try
        {
            //CREATE JSONPARSER CLASS.
            JSONParser jsonParser = new JSONParser();
            List<NameValuePair> params = new ArrayList<>();

            //POST PARAMS.
            params.add(new BasicNameValuePair("q", searchKeyword));

            //REQUEST RESULT.
            String url = "https://api.dealsite.example/v1/" + _SearchAutoComplete.FUNCTION_NAME + PreferenceDao.getRegionID();
            print.log("request : " + url);

            // Only ResponseCode "200" counts as success; any exception returns false and leaves
            // the earlier array in place.
            jsonObject = jsonParser.makeHttpRequest(url, "POST", params);

            print.log("result : " + jsonObject.toString());

            //CHECK RESPONSE CODE FOR SUCCESS.
            if (JsonObjectFunctions.getStringValue(jsonObject, "ResponseCode").equals("200"))
            {
                //SET VARIABLES.
                jsonArray = JsonObjectFunctions.getArrayFromObject(jsonObject, "Payload");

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
