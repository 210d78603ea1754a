/*
 * Finds the region nearest the saved location: getItemsStatus posts the stored latitude and
 * longitude and keeps the Payload object, and getItems reads the region ID and name from it.
 * getItems(true) needs a successful getItemsStatus on the same instance first; with false the
 * NearestRegion is returned as constructed.
 */
package com.velrizo.android.dao;

import com.velrizo.android.model.NearestRegion;
import com.velrizo.android.parser.JSONParser;
import com.velrizo.android.server.functions._NearestRegion;
import com.velrizo.android.util.JsonObjectFunctions;
import com.velrizo.android.util.PreferenceDao;
import com.velrizo.android.util.Print;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * getItemsStatus asks for the region nearest to the saved location, and getItems builds the
 * NearestRegion.
 */
public class RegionFromLocation {

    private JSONObject jsonObject;
    private JSONObject payLoadJsonObject;

    private Print print = new Print(false, "RegionFromLocation");

    public NearestRegion getItems(boolean eventSuccess) {

        NearestRegion nearestRegion = new NearestRegion();

        if (eventSuccess) {
            // Both values are kept as the strings the server sent.
            nearestRegion.regionId = JsonObjectFunctions.getStringValue(payLoadJsonObject, _NearestRegion.REGION_ID);
            nearestRegion.regionName = JsonObjectFunctions.getStringValue(payLoadJsonObject, _NearestRegion.REGION_NAME);
        }

        return nearestRegion;
    }

    public boolean getItemsStatus() {
        boolean success = false;

        try
        {
            //CREATE JSONPARSER CLASS.
            JSONParser jsonParser = new JSONParser();
            // The coordinates are posted as the strings stored under the preference keys
            // "latitude" and "longitude", not as numbers.
            List<NameValuePair> params = new ArrayList<>();

            //POST PARAMS.
            params.add(new BasicNameValuePair(_NearestRegion.LATITUDE, PreferenceDao.getValue("latitude")));
            params.add(new BasicNameValuePair(_NearestRegion.LONGITUDE, PreferenceDao.getValue("longitude")));

            //REQUEST RESULT.
            print.log("request : https://api.dealsite.example/v1/" + _NearestRegion.FUNCTION_NAME);

            // Success needs ResponseCode "200"; a thrown exception, including one from logging the
            // result, gives false and leaves the earlier payload in place.
            jsonObject = jsonParser.makeHttpRequest("https://api.dealsite.example/v1/" + _NearestRegion.FUNCTION_NAME, "POST", params);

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
