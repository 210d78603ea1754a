/*
 * Sends a request to the user location endpoint and logs the coordinates stored in preferences
 * together with the reply; nothing is returned, and any exception is only printed.
 */
package com.velrizo.android.dao;

import com.velrizo.android.parser.JSONParser;
import com.velrizo.android.util.PreferenceDao;
import com.velrizo.android.util.Print;

import org.json.JSONObject;

public class UpdateLocation {

    private static Print print = new Print(true, "UpdateLocation");

    /**
     * Static, so it needs no instance, and it blocks until the request returns.
     */
    public static void updateLocation() {

        try
        {
            //CREATE JSONPARSER CLASS.
            JSONParser jsonParser = new JSONParser();

            print.log("request - url : https://api.dealsite.example/v1/user/location"
                    + " - params : latitude - " + PreferenceDao.getValue("latitude") + " - longitude : " + PreferenceDao.getValue("longitude"));

            //REQUEST RESULT.
            JSONObject jsonObject = jsonParser.getJSONFromUrl("https://api.dealsite.example/v1/user/location");

            print.log("result : " + jsonObject.toString());

        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
