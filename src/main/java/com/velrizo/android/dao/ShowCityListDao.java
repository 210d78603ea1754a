/*
 * Fetches the selectable regions with a GET request and turns them into City objects.
 * getItemsStatus must run first and stores the Payload array on a "200" reply; getItems then
 * builds the list from that array, or returns a single City carrying an error message when given
 * false. The same list instance is cleared and refilled on every getItems call, so a list returned
 * earlier changes too.
 */
package com.velrizo.android.dao;

import com.velrizo.android.model.City;
import com.velrizo.android.parser.JSONParser;
import com.velrizo.android.util.JsonObjectFunctions;
import com.velrizo.android.util.Print;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowCityListDao {

    private JSONObject jsonObject;
    private JSONArray jsonArray;
    private ArrayList<City> cityList = new ArrayList<>();

    private Print print = new Print(false, "ShowCityListDao");

    public ArrayList<City> getItems(boolean eventSuccess) {

        if (!cityList.isEmpty()) {
            cityList.clear();
        }

        try {
            if (eventSuccess) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectForCityItems =
                            JsonObjectFunctions.getObjectFromArray(jsonArray, i);

                    // ID is read as an integer and turned into text, so cityObj.id holds its
                    // decimal digits.
                    String id = String.valueOf(JsonObjectFunctions.getIntegerValue(jsonObjectForCityItems, "ID"));
                    String name = JsonObjectFunctions.getStringValue(jsonObjectForCityItems, "Name");
                    String slug = JsonObjectFunctions.getStringValue(jsonObjectForCityItems, "Slug");

                    City cityObj = new City();
                    cityObj.id = id;
                    cityObj.name = name;
                    cityObj.slug = slug;

                    cityList.add(cityObj);
                }

            } else {
                // Failure is reported inside the list as one City with only error set, so callers
                // check that field rather than looking for an empty list.
                City cityObj = new City();
                cityObj.error = "Bir Hata Oluştu!";
                cityList.add(cityObj);
            }
        } catch (Exception e) {
            // With true but no earlier successful request, jsonArray is null, the loop throws, and
            // the emptied list is returned.
            e.printStackTrace();
        }

        return cityList;
    }

    public boolean getItemsStatus() {
        boolean success;

        try
        {
            //CREATE JSONPARSER CLASS.
            JSONParser jsonParser = new JSONParser();

            //REQUEST RESULT.

            print.log("request : https://api.dealsite.example/v1/selectableregions");

            jsonObject = jsonParser.getJSONFromUrlWithGET("https://api.dealsite.example/v1/selectableregions");

            print.log("result : " + jsonObject.toString());

            //CHECK RESPONSE CODE FOR SUCCESS.
            if (JsonObjectFunctions.getStringValue(jsonObject, "ResponseCode").equals("200"))
            {
                //SET VARIABLES.
                jsonArray = JsonObjectFunctions.getArrayFromObject(jsonObject, "Payload");

                //STATUS : SUCCESS
                success = true;
            }
            else
            {
                //STATUS : NOT SUCCESS - NO DATA.
                success = false;
            }

        } catch(Exception e) {
            e.printStackTrace();
            //STATUS : TECHNICAL PROBLEM.
            success = false;
        }

        return success;
    }
}
