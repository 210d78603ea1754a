/*
 * Loads the side-menu rows for the saved region: getItemsStatus fetches them with a GET and keeps
 * the Payload array, and getItems copies each element into a LeftMenuItems. getItems(true) depends
 * on the array from a successful getItemsStatus on the same instance.
 */
package com.velrizo.android.dao;

import com.velrizo.android.model.LeftMenuItems;
import com.velrizo.android.parser.JSONParser;
import com.velrizo.android.util.JsonObjectFunctions;
import com.velrizo.android.util.PreferenceDao;
import com.velrizo.android.util.Print;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getItemsStatus downloads the side menu of the saved region, and getItems builds its rows. On
 * failure the menu is empty.
 */
public class LeftMenuItemsDao {

    private JSONObject jsonObject;
    /**
     * Payload is read here as an array of menu rows, not as an object holding them.
     */
    private JSONArray jsonArray;

    private Print print = new Print(false, "LeftMenuItemsDao");

    public ArrayList<LeftMenuItems> getItems(boolean eventSuccess) {

        ArrayList<LeftMenuItems> leftMenuList = new ArrayList<>();

        if (eventSuccess) {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectForMenuItems =
                        JsonObjectFunctions.getObjectFromArray(jsonArray, i);

                LeftMenuItems leftMenuItem = new LeftMenuItems();
                // Name, Url, Icon and Color are each copied as strings, and the rows keep the
                // array's order.
                leftMenuItem.name = JsonObjectFunctions.getStringValue(jsonObjectForMenuItems, "Name");
                leftMenuItem.url = JsonObjectFunctions.getStringValue(jsonObjectForMenuItems, "Url");
                leftMenuItem.icon = JsonObjectFunctions.getStringValue(jsonObjectForMenuItems, "Icon");
                leftMenuItem.color = JsonObjectFunctions.getStringValue(jsonObjectForMenuItems, "Color");

                leftMenuList.add(leftMenuItem);
            }
        }

        return leftMenuList;
    }

    /**
     * Returns true only for a ResponseCode of "200"; on any exception, including one from the
     * request or from logging, it returns false and the array keeps its earlier value.
     */
    public boolean getItemsStatus() {
        boolean success = false;

        try
        {
            //CREATE JSONPARSER CLASS.
            JSONParser jsonParser = new JSONParser();

            //REQUEST RESULT.
            print.log("request : https://api.dealsite.example/v1/leftmenuitems/" + PreferenceDao.getRegionID());

            // The region ID is read again here, so the logged URL and the requested one match only
            // if it did not change between the two reads.
            jsonObject = jsonParser.getJSONFromUrl("https://api.dealsite.example/v1/leftmenuitems/" + PreferenceDao.getRegionID());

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
